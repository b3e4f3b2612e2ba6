/*
 * Converts between four raw bytes and a dotted-decimal IPv4 string, with one lazily created shared
 * instance in the companion.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.communication.client.api.converter.body.BodyConverter

class Ipv4Converter : BodyConverter<String> {
    override fun decode(body: ByteArray): String {
         if (body.count() != EXPECTED_ARRAY_LENGTH) {
             throw InvalidPayloadFormatException("Expected an array of $EXPECTED_ARRAY_LENGTH bytes representing an IPV4 address.")
         }
        val result = StringBuilder()
        for (i in body.indices) {
            // Masking with 0xFF reads the byte as unsigned, so -64 prints as 192 rather than as a
            // negative number.
            result.append(body[i].toInt() and 0xFF)
            if (i + 1 < body.count()) {
                result.append(".")
            }
        }
        return result.toString();
    }

    override fun encode(ipv4: String): ByteArray {
        val splitIpv4  = ipv4.split(".").toTypedArray();

        // Any dot count other than three fails here; a part that is empty, non-numeric or above
        // 255 fails later in toUByte.
        if (splitIpv4.count() != EXPECTED_ARRAY_LENGTH) {
            throw InvalidPayloadFormatException("Expected an string representing a IPV4.")
        }
        val result = ByteArray(4)
        for (i in splitIpv4.indices) {
            // toUByte then toByte keeps the bit pattern, so "192" is stored as -64.
            result[i] = splitIpv4[i].toUByte().toByte()
        }

        return result
    }

    companion object {
        private var _instance : Ipv4Converter? = null
        var EXPECTED_ARRAY_LENGTH = 4

        fun instance(): Ipv4Converter {
                if ( _instance == null) {
                    _instance = Ipv4Converter()
                }

                return _instance!!
            }
    }
}
