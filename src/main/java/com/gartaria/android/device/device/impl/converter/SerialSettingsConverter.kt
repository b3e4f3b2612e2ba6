/*
 * Maps SerialSettings to bytes and back, both inside a larger stream and as a full message body.
 * The ByteArray decode and encode wrap a fresh reader or writer around the stream methods, so both
 * paths share one layout.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.SerialSettings

public open class SerialSettingsConverter : StreamConverter<SerialSettings>,
        BodyConverter<SerialSettings> {

    override fun decode(stream: TapStreamReader): SerialSettings {
        return stream.readSerialSettings()
    }
    override fun decode(rawBodyData: ByteArray): SerialSettings {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: SerialSettings, stream: TapStreamWriter): TapStreamWriter {
        stream.writeSerialSettings(model)
        return stream
    }
    override fun encode(model: SerialSettings): ByteArray {
        // toBytes runs only after writeSerialSettings has returned, so the array holds the whole
        // encoding of model.
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: SerialSettingsConverter? = null
        public fun instance(): SerialSettingsConverter {
            if (_instance == null) {
                _instance = SerialSettingsConverter()
            }
            return _instance!!
        }
    }
}
