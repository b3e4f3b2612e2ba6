/*
 * Models a response APDU and tells success by comparing its raw status word with the SUCCESSFUL
 * entry of the Status enum.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

/**
 * A response APDU: data then the two-byte status word.
 */
class ApduResponse(
    var data: ByteArray,
    var status: UInt = 0u
) {
    enum class Status(var rawValue: UInt) : RawValuable {
        SUCCESSFUL(0x9000u);

        override fun asRawValue(): UInt = rawValue

        companion object {
            @JvmStatic
            fun from(rawValue: UInt) = EnumHelper.fromRawValue(rawValue, Status::class)
        }
    }
}

/**
 * Any status other than SUCCESSFUL's raw value is unsuccessful, including the default status 0.
 */
fun ApduResponse.isSuccessful(): Boolean = status == ApduResponse.Status.SUCCESSFUL.rawValue
