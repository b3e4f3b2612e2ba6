/*
 * Response error whose text embeds only the cause's message, after a fixed prefix.
 */
package com.gartaria.android.device.device.impl.response

open class UnexpectedResponseBodyException(response: TapResponse<*>, cause: Exception) : ResponseError(response,
    "Unexpected Tap response: " + cause.message) {
}
