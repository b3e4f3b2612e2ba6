/*
 * Lists the target core types with their raw numeric codes and turns a raw code back into a
 * constant through EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import kotlin.jvm.JvmStatic

enum class TargetCoreType(var rawValue: UInt): RawValuable {

    /**
     * M0-Cortex core
     */
    M0_CORTEX(0u),

    /**
     * M1-Cortex core
     */
    M1_CORTEX(1u);

    override fun asRawValue(): UInt {
        return rawValue
    }

    companion object {

        /**
         * The Long form narrows with toUInt, so only the low 32 bits count; for example 4294967297
         * becomes 1u and maps to M1_CORTEX.
         */
        @JvmStatic
        fun from(rawValue: Long): TargetCoreType {
            return from(rawValue.toUInt())
        }

        @JvmStatic
        fun from(rawValue: UInt): TargetCoreType {
            return EnumHelper.fromRawValue(rawValue, TargetCoreType::class)
        }
    }

}
