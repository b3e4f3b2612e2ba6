/*
 * Reads and writes SecurityOptions in binary form. Either side can work on a caller's stream, so
 * the options can sit among other fields, or on a whole body, where a new TapStreamReader or
 * TapStreamWriter is made just for this one value.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.SecurityOptions

public open class SecurityOptionsConverter : StreamConverter<SecurityOptions>,
        BodyConverter<SecurityOptions> {

    override fun decode(stream: TapStreamReader): SecurityOptions {
        return stream.readSecurityOptions()
    }
    override fun decode(rawBodyData: ByteArray): SecurityOptions {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: SecurityOptions, stream: TapStreamWriter): TapStreamWriter {
        stream.writeSecurityOptions(model)
        // Returns the writer it was given, so callers can keep appending fields after the options.
        return stream
    }
    override fun encode(model: SecurityOptions): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: SecurityOptionsConverter? = null
        /**
         * Lazily creates one shared converter and hands back the cached object on every later
         * call.
         */
        public fun instance(): SecurityOptionsConverter {
            if (_instance == null) {
                _instance = SecurityOptionsConverter()
            }
            return _instance!!
        }
    }
}
