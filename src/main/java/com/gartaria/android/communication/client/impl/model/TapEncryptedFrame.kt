/*
 * Holds one encrypted frame as mutable fields: an id, a length, the payload and padding bytes, and
 * a CRC. equals and hashCode compare the two byte arrays by content rather than by reference, so
 * two separately built frames with the same bytes count as equal and hash alike. toString prints
 * both arrays in hex through hexstr.
 */
package com.gartaria.android.communication.client.impl.model

import com.gartaria.android.core.hexstr

class TapEncryptedFrame (
    var id: UInt = 0u,
    var len: UInt = 0u,
    var payload: ByteArray,
    var padding: ByteArray,
    var crc: UInt = 0u
) {
    /**
     * Two frames are equal only when id, len and crc match and payload and padding hold the same
     * bytes in the same order.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TapEncryptedFrame

        if (id != other.id) return false
        if (len != other.len) return false
        if (payload != null) {
            if (other.payload == null) return false
            if (!payload!!.contentEquals(other.payload)) return false
        } else if (other.payload != null) return false
        if (padding != null) {
            if (other.padding == null) return false
            if (!padding!!.contentEquals(other.padding)) return false
        } else if (other.padding != null) return false
        if (crc != other.crc) return false

        return true
    }

    /**
     * Combines the fields with the multiplier 31; using contentHashCode for the arrays keeps it
     * consistent with equals, so equal frames always give equal hashes.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + len.hashCode()
        result = 31 * result + payload.contentHashCode()
        result = 31 * result + padding.contentHashCode()
        result = 31 * result + crc.hashCode()
        return result
    }

    override fun toString(): String {
        return (
                "TapEncryptedFrame[ id: " +
                        id.toString() +
                        ", len: " +
                        len.toString() +
                        ", payload: " +
                        (payload
                            ?.hexstr
                        )
                        +
                        ", padding: " +
                        (padding
                            ?.hexstr
                        )
                        +
                        ", crc: " +
                        crc.toString() +
                        ",  ]"
        )
    }

    companion object {
    }
}
