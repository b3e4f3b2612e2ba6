/*
 * Encodes a TargetProtocol as one unsigned one-byte value and decodes it back, either inside a
 * stream or as a whole body. Only the model's rawValue is written. Reading maps the value back
 * through TargetProtocol.from. The byte-array overloads route through the stream overloads with a
 * new reader or writer, and instance() returns one lazily created shared converter.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.TargetProtocol

class TargetProtocolConverter : StreamConverter<TargetProtocol>, BodyConverter<TargetProtocol> {

    override fun decode(stream: TapStreamReader): TargetProtocol {
        // Reads one unsigned byte value; any mapping of values without a matching protocol is
        // decided by TargetProtocol.from.
        val rawValue = stream.readUnsigned1()
        return TargetProtocol.from(rawValue)
    }

    override fun encode(model: TargetProtocol, stream: TapStreamWriter): TapStreamWriter {
        // Writes the same raw value that decode passes to from, so the two overloads round-trip.
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): TargetProtocol? {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: TargetProtocol): ByteArray? {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {

        var _instance: TargetProtocolConverter? = null

        fun instance() : TargetProtocolConverter{
            if (_instance ==null){
                _instance = TargetProtocolConverter()
            }
            return _instance!!
        }

    }
}
