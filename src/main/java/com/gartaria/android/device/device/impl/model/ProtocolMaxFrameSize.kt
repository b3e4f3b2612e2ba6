/*
 * Holds the largest frame size for requests and for responses as two unsigned values, each 0 by
 * default. Both values take part in toString and equals.
 */
package com.gartaria.android.device.device.impl.model

class ProtocolMaxFrameSize(
    var request: UInt = 0u,
    var response: UInt = 0u
) {
    override fun toString(): String {
        return "ProtocolMaxFrameSize[ request: $request, response: $response,  ]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ProtocolMaxFrameSize
        if (request != other.request) return false
        if (response != other.response) return false
        return true
    }

    companion object {
    }
}
