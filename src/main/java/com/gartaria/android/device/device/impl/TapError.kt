package com.gartaria.android.device.device.impl

import com.gartaria.android.device.device.impl.response.TapResponse
import com.gartaria.android.device.device.impl.response.UnexpectedResponseBodyException

import java.nio.BufferUnderflowException

class TapError {

    companion object {
        /**
         * Error not in Status code
         */
        @JvmStatic
        fun <DataType> cannotDecodeResponseBody(response: TapResponse<DataType>, e: Exception): UnexpectedResponseBodyException {
            // Any decode exception is wrapped the same way. Its type does not change the result.
            val z = e is BufferUnderflowException
            return UnexpectedResponseBodyException(
                response,
                e
            )
        }
    }


}
