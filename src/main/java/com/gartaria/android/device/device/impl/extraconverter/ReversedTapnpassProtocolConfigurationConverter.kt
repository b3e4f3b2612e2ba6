/*
 * Wraps TapnpassProtocolConfigurationConverter so the configuration is stored as a byte-reversed
 * frame. Encoding reverses all the bytes the wrapped converter produces. Decoding needs at least 8
 * bytes and parses only the first 8.
 */
package com.gartaria.android.device.device.impl.extraconverter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.device.device.impl.converter.TapnpassProtocolConfigurationConverter
import com.gartaria.android.device.device.impl.model.TapnpassProtocolConfiguration

class ReversedTapnpassProtocolConfigurationConverter(
    val converter: TapnpassProtocolConfigurationConverter = TapnpassProtocolConfigurationConverter()
): BodyConverter<TapnpassProtocolConfiguration> {
    override fun encode(model: TapnpassProtocolConfiguration): ByteArray {
        // The wrapped converter's array is reversed in place and returned, with no length check on
        // this side.
        val bytes = converter.encode(model)!!
        bytes.reverse()
        return bytes
    }

    override fun decode(bytes: ByteArray): TapnpassProtocolConfiguration {
        if (bytes.size < 8)
            throw IllegalArgumentException("Encoded uart settings frame should be at least 8 bytes")
        // Only the first 8 bytes are decoded, in reversed byte order
        val subBytes = bytes.sliceArray(0..7)
        subBytes.reverse()
        return converter.decode(TapStreamReader(subBytes))
    }
}
