/*
 * Conversion failure exception; cannotEncodeValue puts the value's string form and a reason into
 * the message.
 */
package com.gartaria.android.communication.client.impl.converter

class ConverterError(
    message: String,
    cause: Error? = null
) : Exception(message, cause) {
    companion object {
        fun <T> cannotEncodeValue(value: T, msg: String): ConverterError {
            return ConverterError("Cannot encode value $value. $msg")
        }
    }
}
