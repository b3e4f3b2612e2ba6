package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

/**
 * NFC pairing mode&#10;NO: no NFC pairing&#10;MANDATORY: NFC pairing mandatory to access the resources&#10;MANDATORY_FOR_LOGIN: NFC pairing mandatory to login
 */
enum class NfcPairingMode(
    var rawValue: UInt
) : RawValuable {
    NO(0u),
    MANDATORY(1u),
    MANDATORY_FOR_LOGIN(2u);

    /**
     * Raw values 0, 1 and 2 map to NO, MANDATORY and MANDATORY_FOR_LOGIN. New entries need a raw
     * value that is not already taken.
     */
    override fun asRawValue(): UInt {
        return rawValue
    }

    companion object {
        @JvmStatic
        fun from(rawValue: UInt): NfcPairingMode = EnumHelper.fromRawValue(rawValue,
            com.gartaria.android.device.device.impl.model.NfcPairingMode::class)

        /**
         * toUInt keeps only the low 32 bits, so 4294967297 resolves like 1, giving MANDATORY.
         */
        @JvmStatic
        fun from(rawValue: Long): NfcPairingMode =
            from(rawValue.toUInt())
    }
}
