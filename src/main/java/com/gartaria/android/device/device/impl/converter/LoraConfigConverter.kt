/*
 * Maps LoraConfig to and from the tap stream encoding by delegating to readLoraConfig and
 * writeLoraConfig, whose field order defines the layout. Standalone bodies go through a newly
 * built reader or writer, while the stream overloads share position with surrounding fields.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.LoraConfig

class LoraConfigConverter
: StreamConverter<LoraConfig>,
    BodyConverter<LoraConfig> {
    override fun decode(stream: TapStreamReader): LoraConfig =
            stream.readLoraConfig()

    override fun decode(rawBodyData: ByteArray): LoraConfig =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: LoraConfig, stream: TapStreamWriter): TapStreamWriter {
        stream.writeLoraConfig(model)
        return stream
    }

    override fun encode(model: LoraConfig): ByteArray =
            encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: LoraConfigConverter? = null
        fun instance(): LoraConfigConverter {
            if (_instance == null) {
                // Created only on the first instance() call; later calls return this same object.
                _instance = LoraConfigConverter()
            }
            return _instance!!
        }
    }

}
