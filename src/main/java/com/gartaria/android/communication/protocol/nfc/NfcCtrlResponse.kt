/*
 * Wraps a raw NFC command reply whose first byte is a status code, zero meaning success; payload
 * accessors check that status first and throw IOException on failure.
 */
package com.gartaria.android.communication.protocol.nfc

import java.io.IOException

open class NfcCtrlResponse (bytes: ByteArray?) {

    private val data = bytes ?: ByteArray(0)

    fun rawData(): ByteArray {
        return data
    }

    fun body(): ByteArray {
        successful()
        return data.drop(1).toByteArray()
    }

    fun getRegisterValue(): Byte {
        successful()
        return data[1];
    }

    fun isSuccessful(): Boolean {
        return data.size > 0 && data[0] == 0.toByte()
    }

    fun errorCode(): Byte {
        if (data.size > 0) {
            return data[0]
        }
        // Empty or null replies report 0xFF here.
        return 0xFF.toByte()
    }

    fun successful() {
        if (!isSuccessful()) {
            throw IOException("Command failed with error code ${errorCode()}")
        }
    }

}
