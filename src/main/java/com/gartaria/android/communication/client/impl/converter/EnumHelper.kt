/*
 * Maps raw values or ordinals back to enum constants by scanning the class's constants in
 * declaration order. The first match is returned, and the absence of any match throws
 * UnexpectedOrdinalValueException.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.reflect.KClass

class EnumHelper {

    companion object {

        /**
         * Compares each constant's asRawValue() with == against value. If two constants share a
         * raw value, the earlier declared one wins. A class with no enum constants throws as well.
         */
        @JvmStatic
        fun <T, RawType> fromRawValue(value: RawType, clazz: KClass<out T>): T
                where T : Enum<*>,
                      T : RawValuable {
            return clazz.java.enumConstants?.firstOrNull { it.asRawValue() == value }
                    ?: throw UnexpectedOrdinalValueException.fromRawValue(value, clazz)
        }

        /**
         * Ordinals count from zero, so a value of 2u returns the third declared constant, and a
         * value at or beyond the constant count throws.
         */
        @JvmStatic
        fun <T : Enum<*>> fromOrdinal(value: UInt, clazz: KClass<out T>): T {
            return clazz.java.enumConstants?.firstOrNull { it.ordinal.toUInt() == value }
                    ?: throw UnexpectedOrdinalValueException(value, clazz)
        }
    }
}
