/*
 * Pairs an APDU header with the request frame it carries; equality and toString delegate to the
 * header's and the frame's own methods.
 */
package com.gartaria.android.communication.client.impl.model

class TapRequestEncrypted (var header: ApduRequest.Header, var request: TapRequestFrame) {
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TapRequestEncrypted

        if (header != other.header) return false
        // TapRequestFrame.equals compares the payload by content, so two copies of the same
        // request are equal.
        if (request != other.request) return false

        return true
    }

    
    override fun toString(): String {
        return (
                "TapRequestEncrypted[ header: " +
                        header.toString() +
                        ", request: " +
                        request.toString() +
                        ",  ]"
        )
    }

    companion object {
    }

}
