/*
 * Encodes a TargetCoreType as one unsigned one-byte value and decodes it back, either within a
 * stream or as a whole body. The model's rawValue is what goes on the wire. Decoding maps the read
 * value back to a model through TargetCoreType.from. The body overloads wrap the stream overloads,
 * and instance() shares one lazily built converter.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.TargetCoreType

class TargetCoreTypeConverter : StreamConverter<TargetCoreType>, BodyConverter<TargetCoreType> {

    override fun decode(stream: TapStreamReader): TargetCoreType {
        // Consumes a single unsigned byte value; how a value with no matching type is handled is
        // left to TargetCoreType.from.
        val rawValue = stream.readUnsigned1()
        return TargetCoreType.from(rawValue)
    }

    override fun encode(model: TargetCoreType, stream: TapStreamWriter): TapStreamWriter {
        // Writes rawValue so that decode, reading it back through from, rebuilds the same type.
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): TargetCoreType? {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: TargetCoreType): ByteArray? {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {

        var _instance: TargetCoreTypeConverter? = null

        fun instance() : TargetCoreTypeConverter{
            if (_instance ==null){
                _instance = TargetCoreTypeConverter()
            }
            return _instance!!
        }

    }
}
