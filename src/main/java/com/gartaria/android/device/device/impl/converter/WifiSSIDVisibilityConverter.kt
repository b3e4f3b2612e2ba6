/*
 * Encodes WifiSSIDVisibility as one unsigned byte and decodes it back, both in a running stream
 * and as a full body. The body methods wrap the data in a TapStreamReader or TapStreamWriter and
 * pass it to the stream methods.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.WifiSSIDVisibility

open class WifiSSIDVisibilityConverter : StreamConverter<WifiSSIDVisibility>, BodyConverter<WifiSSIDVisibility> {

    override fun decode(stream: TapStreamReader): WifiSSIDVisibility {
        // The unsigned value is passed as-is to WifiSSIDVisibility.from, which chooses the
        // visibility value.
        val rawValue = stream.readUnsigned1()
        return WifiSSIDVisibility.from(rawValue)
    }

    override fun encode(model: WifiSSIDVisibility, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): WifiSSIDVisibility {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: WifiSSIDVisibility): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    /**
     * The first call to instance() creates the converter and later calls reuse it. Nothing here
     * resets _instance, but it is a public var, so code outside this object can replace it.
     */
    companion object {
        var _instance: WifiSSIDVisibilityConverter? = null
        fun instance():WifiSSIDVisibilityConverter {
            if (_instance == null)
                _instance = WifiSSIDVisibilityConverter()
            return _instance!!
        }
    }
}
