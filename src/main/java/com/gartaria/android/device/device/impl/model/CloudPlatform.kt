/*
 * Enumerates cloud platform choices, each bound to a raw UInt code from 0u to 4u. asRawValue
 * yields the code, and the from overloads look a code up through EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

enum class CloudPlatform constructor(rawValue: UInt) : RawValuable {
    NO_PLATFORM(0u),
    GARTARIA(1u),
    IBM_BLUEMIX(2u),
    AMAZON_AWS(3u),
    CUSTOM(4u);

    var rawValue: UInt

    public override fun asRawValue(): UInt {
        return this.rawValue
    }

    companion object {
        @JvmStatic
        public fun from(rawValue: Long): CloudPlatform {
            // Narrows to the low 32 bits first, so 4294967297 resolves like 1u, GARTARIA.
            return CloudPlatform.from(rawValue.toInt().toUInt())
        }

        @JvmStatic
        public fun from(rawValue: UInt): CloudPlatform {
            return EnumHelper.fromRawValue(rawValue, CloudPlatform::class)
        }
    }
    /**
     * Copies the constructor argument into rawValue, so each constant's code is set when the enum
     * class initializes.
     */
    init {
        this.rawValue = rawValue
    }
}
