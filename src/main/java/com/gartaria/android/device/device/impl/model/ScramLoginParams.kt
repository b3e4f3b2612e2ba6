/*
 * Carries the username and client nonce that start a SCRAM login, with the nonce defaulting to 0.
 * Two instances are equal only when both the username text and the nonce match.
 */
package com.gartaria.android.device.device.impl.model

/**
 * Login seed&#10;&#10;they are not hashed&#10;&#10;username: the username used&#10;&#10;clientNonce: client nonce
 */
class ScramLoginParams(
    var username: String,
    var clientNonce: UInt = 0u
) {
    override fun toString(): String {
        return "ScramLoginParams[ username: $username, clientNonce: $clientNonce,  ]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ScramLoginParams
        if (username != other.username) return false
        if (clientNonce != other.clientNonce) return false
        return true
    }

    companion object {
    }
}
