/*
 * Reads and writes SinglePacket in binary form, for use within a larger stream or as a complete
 * body. The byte-array methods set up a fresh reader or writer and reuse the stream methods, which
 * hand the packet layout to its stream extensions.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.SinglePacket

public open class SinglePacketConverter :
        StreamConverter<SinglePacket>,
        BodyConverter<SinglePacket> {

    override fun decode(stream: TapStreamReader): SinglePacket {
        return stream.readSinglePacket()
    }
    override fun decode(rawBodyData: ByteArray): SinglePacket {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: SinglePacket, stream: TapStreamWriter): TapStreamWriter {
        stream.writeSinglePacket(model)
        return stream
    }
    override fun encode(model: SinglePacket): ByteArray {
        // Writes into a new empty writer, so the returned bytes contain only this packet.
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: SinglePacketConverter? = null
        public fun instance(): SinglePacketConverter {
            if (_instance == null) {
                _instance = SinglePacketConverter()
            }
            return _instance!!
        }
    }
}
