/*
 * Converts a TapnpassProtocolConfiguration between its model form and bytes, both inside a larger
 * stream and as a whole message body. The stream overloads hand the field layout to the
 * writeTapnpassProtocolConfiguration and readTapnpassProtocolConfiguration extensions. The
 * byte-array overloads reuse those same overloads through a fresh reader or writer. One shared
 * converter is handed out through the companion's instance().
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.TapnpassProtocolConfiguration

class TapnpassProtocolConfigurationConverter :
    StreamConverter<TapnpassProtocolConfiguration>,
    BodyConverter<TapnpassProtocolConfiguration> {

    override fun encode(model: TapnpassProtocolConfiguration, stream: TapStreamWriter): TapStreamWriter {
        stream.writeTapnpassProtocolConfiguration(model)
        // Returns the writer it was given, so a caller can chain more writes after this model.
        return stream
    }

    override fun decode(stream: TapStreamReader): TapnpassProtocolConfiguration {
        return stream.readTapnpassProtocolConfiguration()
    }

    override fun decode(rawBodyData: ByteArray): TapnpassProtocolConfiguration? {
        // Wraps the raw body in a new reader, so a body is decoded with exactly the layout used
        // for the stream form.
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: TapnpassProtocolConfiguration): ByteArray? {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {

        /**
         * Cache for instance(): it stays null until the first call creates the converter.
         */
        var _instance: TapnpassProtocolConfigurationConverter? = null

        fun instance() : TapnpassProtocolConfigurationConverter{
            if (_instance ==null){
                _instance = TapnpassProtocolConfigurationConverter()
            }
            return _instance!!
        }

    }
}
