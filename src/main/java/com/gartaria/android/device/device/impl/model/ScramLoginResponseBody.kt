/*
 * Holds the server's reply to a SCRAM login start: the server nonce, the salt bytes and the
 * iteration count. The nonce and the count default to 0, and the salt must always be supplied.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.core.hexstr

/**
 * The server login response body&#10;&#10;&#10;serverNonce: server nonce&#10;&#10;salt: salt of the hash&#10;&#10;iterationNumber: hash iteration number
 */
class ScramLoginResponseBody(
    var serverNonce: UInt = 0u,
    var salt: ByteArray,
    var iterationNumber: UInt = 0u
) {
    override fun toString(): String {
        return "ScramLoginResponseBody[ serverNonce: $serverNonce, salt: ${salt.hexstr}, iterationNumber: $iterationNumber,  ]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ScramLoginResponseBody
        if (serverNonce != other.serverNonce) return false
        // For ByteArray, == compares identity. contentEquals compares the salts byte by byte, so
        // two bodies built from separate but identical salt arrays still count as equal.
        if (!salt.contentEquals(other.salt)) return false
        if (iterationNumber != other.iterationNumber) return false
        return true
    }

    companion object {
    }
}
