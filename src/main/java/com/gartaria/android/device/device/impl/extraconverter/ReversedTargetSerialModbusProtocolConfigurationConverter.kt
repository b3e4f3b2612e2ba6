/*
 * Reads and writes TargetSerialModbusProtocolConfiguration in reversed byte order by wrapping the
 * forward converter. encode reverses the complete encoded array. decode rejects inputs shorter
 * than 8 bytes, then reverses a copy of the first 8 and parses it. Any bytes after that copy are
 * ignored.
 */
package com.gartaria.android.device.device.impl.extraconverter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.device.device.impl.converter.TargetSerialModbusProtocolConfigurationConverter
import com.gartaria.android.device.device.impl.model.TargetSerialModbusProtocolConfiguration

class ReversedTargetSerialModbusProtocolConfigurationConverter(
    val converter: TargetSerialModbusProtocolConfigurationConverter = TargetSerialModbusProtocolConfigurationConverter()
) : BodyConverter<TargetSerialModbusProtocolConfiguration>  {

    override fun encode(model: TargetSerialModbusProtocolConfiguration): ByteArray {
        // The wrapped converter's output is reversed in place and returned as that same array.
        val bytes = converter.encode(model)!!
        bytes.reverse()
        return bytes
    }

    override fun decode(bytes: ByteArray): TargetSerialModbusProtocolConfiguration {
        if (bytes.size < 8)
            throw IllegalArgumentException("Encoded uart settings frame should be at least 8 bytes")
        // Only the first 8 bytes are decoded, in reversed byte order
        val subBytes = bytes.sliceArray(0..7)
        subBytes.reverse()
        return converter.decode(TapStreamReader(subBytes))
    }
}
