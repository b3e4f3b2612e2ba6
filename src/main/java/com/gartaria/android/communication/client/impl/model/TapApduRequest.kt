package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

/**
 * Header values of the APDU that wraps a Tap request frame (see asApduModel).
 */
class TapApduRequest {

    /**
     * Instruction byte of the APDU.
     */
    enum class MethodType(var rawValue: UInt) : RawValuable {
        /**
         * Sent as the INS byte of the APDU header.
         */
        TAP_REQUEST(0x10u);

        override fun asRawValue(): UInt = rawValue

        companion object {
            @JvmStatic
            fun from(rawValue: UInt) = EnumHelper.fromRawValue(rawValue, MethodType::class)
        }
    }

    /**
     * Class and parameter bytes of the APDU.
     */
    enum class Default(var rawValue: UInt) : RawValuable {
        /**
         * P1 and P2 share the raw value 0x00, so from(0x00u) cannot tell them apart.
         */
        CLA(0x80u),
        P1(0x00u),
        P2(0x00u);

        override fun asRawValue(): UInt = rawValue

        companion object {
            @JvmStatic
            fun from(rawValue: UInt) = EnumHelper.fromRawValue(rawValue, Default::class)
        }
    }
}
