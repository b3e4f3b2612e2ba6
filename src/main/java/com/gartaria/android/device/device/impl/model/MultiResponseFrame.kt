/*
 * Holds the answers a device returned for one multi-request, as an ordered list of items that each
 * pair a response frame with a length value. Both classes compare by field values. Two frames are
 * equal only when their lists hold equal items in the same order.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.model.TapResponseFrame

/**
 * This frame contains the responses from the device for a multi-request
 */
class MultiResponseFrame(
    var responses: List<ResponseItem>
) {
    override fun toString(): String {
        return "MultiResponseFrame[ responses: $responses,  ]"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as MultiResponseFrame
        // List equality checks the size and then each position in order, so the same items in a
        // different order make the frames unequal.
        if (responses != other.responses) return false
        return true
    }

    /**
     * One response in the multi-request answer
     */
    class ResponseItem(
        var responseLen: UInt = 0u,
        var response: TapResponseFrame
    ) {
        override fun toString(): String {
            return "ResponseItem[ responseLen: $responseLen, response: $response,  ]"
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false
            other as ResponseItem
            // Items match only when both the length value and the response frame compare equal.
            if (responseLen != other.responseLen) return false
            if (response != other.response) return false
            return true
        }

        companion object {
        }
    }

    companion object {
    }
}
