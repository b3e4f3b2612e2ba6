/*
 * Holds a response as a numeric status and its data bytes; equals compares the data by content,
 * and toString shows it in hex. The factories build either an error frame with empty data or a
 * content frame tagged with ResultCode.CONTENT. isSuccessful shifts the status right by 5 and
 * checks for 2, so only statuses 64 to 95 pass; for example, 69 shr 5 is 2.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.communication.client.api.ResultCode
import com.gartaria.android.core.hexstr

class TapResponseFrame (
    var status: UInt = 0u,
    var data: ByteArray,

    ) {
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TapResponseFrame

        if (status != other.status) return false
        if (data != null) {
            if (other.data == null) return false
            if (!data!!.contentEquals(other.data)) return false
        } else if (other.data != null) return false

        return true
    }

    
    override fun toString(): String {
        return (
                "TapResponseFrame[ status: " +
                        status.toString() +
                        ", data: " +
                        (data
                                ?.hexstr
                                )
                        +
                        ",  ]"
        )
    }

    companion object {
    }

}

/**
 * Status codes of the 2.xx class (65 to 70 and the like) are successful.
 */
fun TapResponseFrame.isSuccessful(): Boolean = (status shr 5) == 2u

/**
 * The data is always empty. A negative status wraps through toUInt, so -1 is stored as 4294967295.
 */
fun TapResponseFrame.Companion.error(status: Int): TapResponseFrame =
    TapResponseFrame(status.toUInt(), ByteArray(0))

/**
 * The status is ResultCode.CONTENT converted with toUInt, and the data array is stored as given.
 */
fun TapResponseFrame.Companion.content(data: ByteArray): TapResponseFrame =
    TapResponseFrame(ResultCode.CONTENT.toUInt(), data)
