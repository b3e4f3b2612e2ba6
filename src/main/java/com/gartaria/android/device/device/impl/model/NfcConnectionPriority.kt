/*
 * Maps the NFC connection priority between enum constants and unsigned raw values. asRawValue
 * gives the number for a constant, and from turns a number back into a constant through
 * EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

/**
 * Priority used when the device is connected using NFC&#10;Priority: 0&#10;Non priority: 1
 */
enum class NfcConnectionPriority(
    var rawValue: UInt
) : RawValuable {
    NFC_PRIORITY(0u),
    NFC_NON_PRIORITY(1u);

    override fun asRawValue(): UInt {
        return rawValue
    }

    companion object {
        @JvmStatic
        fun from(rawValue: UInt): NfcConnectionPriority = EnumHelper.fromRawValue(rawValue,
            com.gartaria.android.device.device.impl.model.NfcConnectionPriority::class)

        /**
         * The Long input is narrowed with toUInt, which keeps only the low 32 bits, so 4294967296
         * is looked up as 0.
         */
        @JvmStatic
        fun from(rawValue: Long): NfcConnectionPriority =
            from(rawValue.toUInt())
    }
}
