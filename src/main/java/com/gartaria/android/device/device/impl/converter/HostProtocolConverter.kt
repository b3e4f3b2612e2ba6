/*
 * Converts HostProtocol to and from an unsigned 2-byte value. Decoding passes the number read to
 * HostProtocol.from, and encoding writes rawValue with writeU2. The byte-array overloads create a
 * new TapStreamReader or a fresh TapStreamWriter and delegate to the stream overloads, so each
 * call works on its own buffer.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.HostProtocol

open class HostProtocolConverter : StreamConverter<HostProtocol>, BodyConverter<HostProtocol> {

    override fun decode(stream: TapStreamReader): HostProtocol {
        // Consumes two bytes in the byte order readUnsigned2 uses; writeU2 in encode must use the
        // same order for a round trip to return the same protocol.
        val value = stream.readUnsigned2()
        return HostProtocol.Companion.from(value)
    }

    override fun encode(model: HostProtocol, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU2(model.rawValue)
        return stream
    }
    override fun decode(rawBodyData: ByteArray): HostProtocol {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: HostProtocol): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: HostProtocolConverter? = null
        /**
         * Builds the converter on first use and returns the stored object on every later call
         * while _instance stays set.
         */
        fun instance(): HostProtocolConverter {
            if (HostProtocolConverter._instance == null) {
                HostProtocolConverter._instance = HostProtocolConverter()
            }
            return HostProtocolConverter._instance!!
        }
    }
}
