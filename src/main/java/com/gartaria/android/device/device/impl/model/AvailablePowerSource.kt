/*
 * Lists power source kinds, each tied to a raw UInt code that asRawValue returns and that the from
 * overloads map back through EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

enum class AvailablePowerSource constructor(rawValue: UInt) : RawValuable {
    DC_POWER(1u),
    S3P(16u),
    AC_EXTERNAL_POWER(32u);

    var rawValue: UInt

    public override fun asRawValue(): UInt {
        return this.rawValue
    }

    companion object {
        @JvmStatic
        public fun from(rawValue: Long): AvailablePowerSource {
            // The Long is cut to its low 32 bits first, so -1 arrives as 4294967295u.
            return AvailablePowerSource.from(rawValue.toInt().toUInt())
        }

        @JvmStatic
        public fun from(rawValue: UInt): AvailablePowerSource {
            return EnumHelper.fromRawValue(rawValue, AvailablePowerSource::class)
        }
    }
    init {
        this.rawValue = rawValue
    }
}
