/*
 * Pairs an IV byte array with a request byte array, prints both through the hexstr extension and
 * compares them by content.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

class EncryptedIVRequest {
    var iv: ByteArray

    var request: ByteArray

    constructor(iv: ByteArray, request: ByteArray) {
        // The arrays are stored by reference, so later writes to the caller's arrays show up in
        // this object.
        this.iv = iv
        this.request = request
    }

    public override fun toString(): String {
        var toString = "EncryptedIVRequest[ "
        toString += "iv: " + iv.hexstr + ", "
        toString += "request: " + request.hexstr + ", "
        toString += " ]"
        return toString
    }

    public override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EncryptedIVRequest

        if (!iv.contentEquals(other.iv)) return false
        if (!request.contentEquals(other.request)) return false

        return true
    }

    companion object
}
