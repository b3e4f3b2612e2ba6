/*
 * Builds IllegalArgumentException messages for a value that matches no constant of an enum,
 * listing each constant with either its ordinal or its raw value.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.reflect.KClass

/**
 * For a two-constant enum the message reads "Unexpected value 7. Available values are A (0), B
 * (1)". If enumConstants is null, the list prints as null.
 */
class UnexpectedOrdinalValueException(value: UInt, kc: KClass<out Enum<*>>): IllegalArgumentException("Unexpected value $value. Available values are ${kc.java.enumConstants?.joinToString(", ") { enumValue -> "${enumValue.name} (${enumValue.ordinal})" }}") {
    companion object {
        fun <T, RawType> fromRawValue(
            value: RawType,
            clazz: KClass<out T>
        ): Throwable where T : Enum<*>, T : RawValuable {
            // The exception is returned, not thrown. It is a plain IllegalArgumentException, not
            // this class, and it pairs names with asRawValue() instead of ordinals.
            return IllegalArgumentException("Unexpected value $value. Available values are ${clazz.java.enumConstants?.joinToString(", ") { enumValue -> "${enumValue.name} (${enumValue.asRawValue()})" }}")
        }
    }
}
