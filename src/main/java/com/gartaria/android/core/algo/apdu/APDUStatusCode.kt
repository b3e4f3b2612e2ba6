package com.gartaria.android.core.algo.apdu

/**
 * Status codes for APDU responses.
 */
class APDUStatusCode {
    companion object {
        const val MAX_LEN = 20

        /**
         * The status word indicating a command is correctly executed
         */
        const val SUCCESSFUL = 0x9000
        /**
         * Exposes the array as a plain static field for Java callers; it holds the big-endian
         * bytes of SUCCESSFUL.
         */
        @JvmField
        val SUCCESSFUL_BYTES = byteArrayOf(0x90.toByte(), 0x00.toByte())
    }
}
