/*
 * Serializes a TargetS3PProtocolConfiguration to bytes and parses it back, both as part of a
 * larger stream and as a complete body. The actual field order comes from the
 * writeTargetS3PProtocolConfiguration and readTargetS3PProtocolConfiguration extensions. The body
 * overloads only wrap those extensions with a new writer or reader. Callers obtain a single shared
 * converter through instance(), which creates it on first use.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.TargetS3PProtocolConfiguration

class TargetS3PProtocolConfigurationConverter :
    StreamConverter<TargetS3PProtocolConfiguration>,
    BodyConverter<TargetS3PProtocolConfiguration> {

    override fun encode(model: TargetS3PProtocolConfiguration, stream: TapStreamWriter): TapStreamWriter {
        // Appends at the writer's current position, so earlier content in the same stream is kept
        // ahead of this model.
        stream.writeTargetS3PProtocolConfiguration(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): TargetS3PProtocolConfiguration {
        return stream.readTargetS3PProtocolConfiguration()
    }

    override fun decode(rawBodyData: ByteArray): TargetS3PProtocolConfiguration? {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: TargetS3PProtocolConfiguration): ByteArray? {
        // Uses a fresh writer, so the byte array contains this configuration alone.
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {

        var _instance: TargetS3PProtocolConfigurationConverter? = null

        fun instance() : TargetS3PProtocolConfigurationConverter{
            if (_instance ==null){
                _instance = TargetS3PProtocolConfigurationConverter()
            }
            return _instance!!
        }

    }
}
