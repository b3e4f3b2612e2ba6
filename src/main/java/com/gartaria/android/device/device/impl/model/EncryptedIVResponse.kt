/*
 * Pairs an IV byte array with a response byte array in the same way as EncryptedIVRequest:
 * toString renders both via hexstr, and equals compares them byte by byte.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

class EncryptedIVResponse {
    var iv: ByteArray

    var response: ByteArray

    constructor(iv: ByteArray, response: ByteArray) {
        this.iv = iv
        this.response = response
    }

    public override fun toString(): String {
        var toString = "EncryptedIVResponse[ "
        toString += "iv: " + iv.hexstr + ", "
        toString += "response: " + response.hexstr + ", "
        toString += " ]"
        return toString
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EncryptedIVResponse

        // contentEquals is used because == on arrays compares references, so two separately built
        // copies with equal bytes still count as equal.
        if (!iv.contentEquals(other.iv)) return false
        if (!response.contentEquals(other.response)) return false

        return true
    }

    companion object
}
