/*
 * Factory for the error used when a response arrived but its body could not be decoded. This is
 * distinct from failures reported through the status code.
 */
package com.gartaria.android.device.device.impl

import com.gartaria.android.device.device.impl.response.TapResponse
import com.gartaria.android.device.device.impl.response.UnexpectedResponseBodyException

class TapError {

    companion object {
        /**
         * Error not in Status code
         */
        @JvmStatic
        fun <DataType> cannotDecodeResponseBody(response: TapResponse<DataType>, e: Exception): UnexpectedResponseBodyException {
            // The exception is returned, not thrown, so the caller decides where to throw it.
            return UnexpectedResponseBodyException(
                response,
                e
            )
        }
    }


}
