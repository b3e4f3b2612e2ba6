/*
 * Encodes SpecialFeature as a single unsigned byte holding its raw value, and decodes it by
 * reading one byte and mapping it back with from. Both byte-array overloads route through the
 * stream overloads. The companion holds a shared instance that is created when instance() is first
 * called.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.SpecialFeature

open class SpecialFeatureConverter: StreamConverter<SpecialFeature>, BodyConverter<SpecialFeature> {

    companion object {
        var _instance: SpecialFeatureConverter? = null

        fun instance(): SpecialFeatureConverter {
            if (_instance == null) {
                _instance = SpecialFeatureConverter()
            }
            return _instance!!
        }
    }
    override fun encode(model: SpecialFeature,stream: TapStreamWriter): TapStreamWriter {
        // One byte carries the raw value, and decode reads the same single byte.
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(stream: TapStreamReader): SpecialFeature {
        // The byte is mapped through SpecialFeature.from, so both directions must use the same raw
        // values.
        return SpecialFeature.from(stream.readUnsigned1())
    }

    override fun decode(rawBodyData: ByteArray): SpecialFeature {
        return decode(TapStreamReader(rawBodyData))

    }

    override fun encode(model: SpecialFeature): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }


}
