/*
 * Turns TargetComStats into bytes and back, either as one part of a shared stream or as a
 * standalone body. The byte layout lives in the writeTargetComStats and readTargetComStats stream
 * extensions. The body overloads reuse those extensions through a new writer or reader, so both
 * forms encode alike. instance() lazily creates one converter and returns that same object on
 * later calls.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.TargetComStats

class TargetComStatsConverter : StreamConverter<TargetComStats>, BodyConverter<TargetComStats> {

    override fun encode(model: TargetComStats, stream: TapStreamWriter): TapStreamWriter {
        stream.writeTargetComStats(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): TargetComStats {
        return stream.readTargetComStats()
    }

    override fun decode(rawBodyData: ByteArray): TargetComStats? {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: TargetComStats): ByteArray? {
        // Starts from an empty writer, so the returned bytes hold only this model.
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {

        var _instance: TargetComStatsConverter? = null

        fun instance() : TargetComStatsConverter{
            if (_instance ==null){
                _instance = TargetComStatsConverter()
            }
            return _instance!!
        }

    }
}
