/*
 * Converts WifiKeyVisibility to and from one unsigned byte, either within a stream or as a
 * standalone body. It reads and writes a whole byte directly rather than using the bit-width
 * helpers in the Wi-Fi stream extensions. The ByteArray overloads wrap a fresh reader or writer
 * and delegate to the stream methods, and the companion keeps one reused instance.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.WifiKeyVisibility

class WifiKeyVisibilityConverter: StreamConverter<WifiKeyVisibility>,
        BodyConverter<WifiKeyVisibility> {
        override fun decode(stream: TapStreamReader): WifiKeyVisibility {
                return WifiKeyVisibility.from(stream.readUnsigned1())
        }
        override fun encode(model: WifiKeyVisibility, stream: TapStreamWriter): TapStreamWriter = stream.run {
        // The value is written as rawValue in one byte, the same width that decode reads back with
        // readUnsigned1.
        writeU1(model.rawValue)
        return stream
    }
        override fun decode(rawBodyData: ByteArray): WifiKeyVisibility {
        return this.decode(TapStreamReader(rawBodyData))
    }
        override fun encode(model: WifiKeyVisibility): ByteArray {
        return this.encode(model, TapStreamWriter()).toBytes()
    }
    companion object {
        /**
         * This is set on the first call to instance() and returned unchanged on every call after
         * that.
         */
        var _instance: WifiKeyVisibilityConverter? = null

        fun instance(): WifiKeyVisibilityConverter{
            if(_instance == null){
                _instance = WifiKeyVisibilityConverter()
            }
            return _instance!!
        }
    }
    
}
