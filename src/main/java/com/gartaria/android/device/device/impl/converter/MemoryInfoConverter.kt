/*
 * Reads and writes MemoryInfo records in the tap stream format through the readMemoryInfo and
 * writeMemoryInfo extensions. The two-argument encode writes into a writer the caller owns, while
 * encode(model) starts from an empty writer and returns its bytes, so the result holds only this
 * record.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.MemoryInfo

class MemoryInfoConverter
: StreamConverter<MemoryInfo>,
    BodyConverter<MemoryInfo> {
    override fun decode(stream: TapStreamReader): MemoryInfo =
            stream.readMemoryInfo()

    // Wraps the raw body in a new reader and reuses the stream decode.
    override fun decode(rawBodyData: ByteArray): MemoryInfo =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: MemoryInfo, stream: TapStreamWriter): TapStreamWriter {
        stream.writeMemoryInfo(model)
        return stream
    }

    override fun encode(model: MemoryInfo): ByteArray =
            encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: MemoryInfoConverter? = null
        fun instance(): MemoryInfoConverter {
            if (_instance == null) {
                _instance = MemoryInfoConverter()
            }
            return _instance!!
        }
    }

}
