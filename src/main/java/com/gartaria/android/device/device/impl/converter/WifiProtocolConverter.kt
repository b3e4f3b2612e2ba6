/*
 * Maps a WifiProtocol to a single unsigned byte and back, for use inside a stream or as a
 * standalone body. Each ByteArray method wraps its stream method, with a fresh reader or writer
 * around the data. The companion object keeps one lazily created converter for shared use.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.WifiProtocol

open class WifiProtocolConverter : StreamConverter<WifiProtocol>, BodyConverter<WifiProtocol> {

    override fun decode(stream: TapStreamReader): WifiProtocol {
        val rawValue = stream.readUnsigned1()
        return WifiProtocol.from(rawValue)
    }

    override fun encode(model: WifiProtocol, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }

    /**
     * Only the first byte is read, and any bytes after it are left unread.
     */
    override fun decode(rawBodyData: ByteArray): WifiProtocol {
        return decode(TapStreamReader(rawBodyData))
    }

    /**
     * A new writer is created for each call, so the result comes only from this model's one
     * written byte.
     */
    override fun encode(model: WifiProtocol): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: WifiProtocolConverter? = null
        fun instance():WifiProtocolConverter {
            if (_instance == null)
                _instance = WifiProtocolConverter()
            return _instance!!
        }
    }
}
