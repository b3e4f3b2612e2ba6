/*
 * Converts a WifiMode to and from one unsigned byte, either at the current position of a larger
 * stream or as a whole message body. The ByteArray overloads delegate to the stream overloads, so
 * the byte layout lives in one place. instance() lazily creates one shared converter.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.WifiMode

open class WifiModeConverter : StreamConverter<WifiMode>, BodyConverter<WifiMode> {

    /**
     * Reads a single byte as an unsigned value and lets WifiMode.from map that number to a mode.
     */
    override fun decode(stream: TapStreamReader): WifiMode {
        val rawValue = stream.readUnsigned1()
        return WifiMode.from(rawValue)
    }

    /**
     * Returns the writer it was given, so calls can be chained.
     */
    override fun encode(model: WifiMode, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): WifiMode {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: WifiMode): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: WifiModeConverter? = null
        fun instance():WifiModeConverter {
            if (_instance == null)
                _instance = WifiModeConverter()
            return _instance!!
        }
    }
}
