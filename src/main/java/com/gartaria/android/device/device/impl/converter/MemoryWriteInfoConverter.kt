/*
 * Converts MemoryWriteInfo between its model and tap stream bytes. Decoding either continues from
 * a reader the caller is already consuming or starts a new reader over a whole body, and encoding
 * mirrors this with a shared or new writer. readMemoryWriteInfo and writeMemoryWriteInfo set the
 * layout itself.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.MemoryWriteInfo

class MemoryWriteInfoConverter
: StreamConverter<MemoryWriteInfo>,
    BodyConverter<MemoryWriteInfo> {
    override fun decode(stream: TapStreamReader): MemoryWriteInfo =
            stream.readMemoryWriteInfo()

    override fun decode(rawBodyData: ByteArray): MemoryWriteInfo =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: MemoryWriteInfo, stream: TapStreamWriter): TapStreamWriter {
        stream.writeMemoryWriteInfo(model)
        return stream
    }

    override fun encode(model: MemoryWriteInfo): ByteArray =
            encode(model, TapStreamWriter()).toBytes()

    companion object {
        // Public and mutable, so any object assigned here is returned by instance() until it is
        // replaced.
        var _instance: MemoryWriteInfoConverter? = null
        fun instance(): MemoryWriteInfoConverter {
            if (_instance == null) {
                _instance = MemoryWriteInfoConverter()
            }
            return _instance!!
        }
    }

}
