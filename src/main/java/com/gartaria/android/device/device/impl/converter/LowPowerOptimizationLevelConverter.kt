/*
 * Encodes LowPowerOptimizationLevel as a single unsigned value and decodes it back. Unlike the
 * record converters it has no stream extension: decode reads the value itself and lets
 * LowPowerOptimizationLevel.from choose the level, while encode writes the level's rawValue. A
 * round trip therefore depends on from accepting every rawValue that encode can produce. The
 * byte-array overloads wrap the stream overloads.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.LowPowerOptimizationLevel

class LowPowerOptimizationLevelConverter
: StreamConverter<LowPowerOptimizationLevel>,
    BodyConverter<LowPowerOptimizationLevel> {
    override fun decode(stream: TapStreamReader): LowPowerOptimizationLevel =
            LowPowerOptimizationLevel.from(stream.readUnsigned1())

    override fun decode(rawBodyData: ByteArray): LowPowerOptimizationLevel =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: LowPowerOptimizationLevel, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun encode(model: LowPowerOptimizationLevel): ByteArray =
            encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: LowPowerOptimizationLevelConverter? = null
        // Returns the cached converter, creating it on first use.
        fun instance(): LowPowerOptimizationLevelConverter {
            if (_instance == null) {
                _instance = LowPowerOptimizationLevelConverter()
            }
            return _instance!!
        }
    }

}
