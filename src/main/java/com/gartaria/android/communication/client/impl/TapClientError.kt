/*
 * TapClient's exception type, with companion factories that build messages for each failure. Only
 * cannotDecodeResponseError and unexpectedError attach a cause. Several factories return
 * Throwable, so callers write throw around the result.
 */
package com.gartaria.android.communication.client.impl

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.toLogString

class TapClientError(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause) {
    companion object {
        fun encryptedRequestFailed(
            response: TapResponseFrame,
            tapRequestFrame: TapRequestFrame
        ): Throwable {
            return TapClientError("Encrypted request failed", null)
        }

        /**
         * With a limit of 250 and 300 bytes of data, the message states both numbers.
         */
        fun requestMaxSizeError(maximumFrameLength: Int, data: ByteArray): Throwable {
            return TapClientError(
                "Maximum size of $maximumFrameLength bytes for an gartaria request has " +
                        "been exceeded (size is ${data.size} bytes"
            )
        }

        /**
         * The decoder's message goes into the text and its exception becomes the cause, so the
         * stack trace keeps the decoding failure.
         */
        fun cannotDecodeResponseError(err: Throwable, request: TapRequestFrame): TapClientError {
            return TapClientError(
                "Request ${request.toLogString()} failed. Received from device " +
                        "an unexpected response that cannot be decoded (${err.message}",
                err
            )
        }

        /**
         * Used by send to wrap non-TapClientError exceptions from the encrypted path.
         */
        fun unexpectedError(e: Exception): TapClientError {
            return TapClientError("Unexpected error", e)
        }

        /**
         * The request's toString and the error message are put in the text; the original exception
         * is not attached as a cause.
         */
        fun cannotEncodTapRequestFrame(e: Exception, request: TapRequestFrame): Throwable {
            return TapClientError("Error encoding $request: ${e.message}")
        }
    }

}
