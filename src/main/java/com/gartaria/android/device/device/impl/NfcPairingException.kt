/*
 * Exception raised when NFC pairing fails. It carries a Code saying whether the tap sent an error
 * response or something else went wrong. The companion factories build each case, and the raw
 * response bytes are kept only for the tap-response case.
 */
package com.gartaria.android.device.device.impl

import com.gartaria.android.core.algo.apdu.APDUHelper
import com.gartaria.android.core.algo.apdu.exception.InvalidAPDUException
import com.gartaria.android.core.util.Helper

open class NfcPairingException(
        val code: Code, msg: String, cause: Throwable? = null,
        val response: ByteArray? = null) : Exception(msg, cause) {
    /**
     * Each errorString is spelled the same as its constant name.
     */
    enum class Code(val errorString: String) {
        UNKNOWN_ERROR("UNKNOWN_ERROR"), INVALID_TAP_RESPONSE("INVALID_TAP_RESPONSE")
    }

    companion object {
        @JvmStatic
        @Throws(InvalidAPDUException::class)
        fun unsuccessfulTapResponse(response: ByteArray): NfcPairingException {
            return NfcPairingException(Code.INVALID_TAP_RESPONSE,
                    "Nfc pairing failed. Tap responded with APDU error code 0x${Helper.ByteArrayToHexString(APDUHelper.getStatusWord(response))}",
                    response = response)
        }

        @JvmStatic
        fun unknownError(ex: Exception): NfcPairingException {
            // String concatenation turns a null ex.message into the text "null". The original
            // exception is kept as the cause.
            return NfcPairingException(Code.UNKNOWN_ERROR, "NFC pairing failed due to error " + ex.message, ex)
        }
    }

}
