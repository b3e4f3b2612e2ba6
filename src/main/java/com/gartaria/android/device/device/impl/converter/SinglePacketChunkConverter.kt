/*
 * Translates SinglePacketChunk between its model and its binary form, both on a caller's stream
 * and as a whole body. The ByteArray overloads build a new reader or writer and forward to the
 * stream versions, which delegate to the chunk's reader and writer extensions.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.SinglePacketChunk

public open class SinglePacketChunkConverter : StreamConverter<SinglePacketChunk>,
        BodyConverter<SinglePacketChunk> {

    override fun decode(stream: TapStreamReader): SinglePacketChunk {
        return stream.readSinglePacketChunk()
    }
    override fun decode(rawBodyData: ByteArray): SinglePacketChunk {
        // Delegates to the stream overload so whole-body decoding and in-stream decoding use one
        // code path.
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: SinglePacketChunk, stream: TapStreamWriter): TapStreamWriter {
        stream.writeSinglePacketChunk(model)
        return stream
    }
    override fun encode(model: SinglePacketChunk): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: SinglePacketChunkConverter? = null
        public fun instance(): SinglePacketChunkConverter {
            // The first call stores a new converter in _instance; every later call reuses it.
            if (_instance == null) {
                _instance = SinglePacketChunkConverter()
            }
            return _instance!!
        }
    }
}
