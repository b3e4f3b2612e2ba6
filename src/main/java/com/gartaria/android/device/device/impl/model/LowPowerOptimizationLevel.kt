/*
 * Maps each low-power optimization level to the unsigned raw number it is stored as, and back
 * again; raw value 1 has no constant here.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

enum class LowPowerOptimizationLevel(var rawValue: UInt) : RawValuable {
    NO(0u),
	STANDBY(2u),
	SHUTDOWN(3u),

    ;

    override fun asRawValue(): UInt {
        return rawValue
    }

    companion object {
        @JvmStatic
        fun from(rawValue: Long): LowPowerOptimizationLevel {
            // A Long is narrowed with toUInt, which keeps only its low 32 bits, so 0x1_0000_0003
            // resolves like 3, which is SHUTDOWN.
            return from(rawValue.toUInt())
        }

        @JvmStatic
        fun from(rawValue: UInt): LowPowerOptimizationLevel {
            return EnumHelper.fromRawValue(rawValue, LowPowerOptimizationLevel::class)
        }
    }
}
