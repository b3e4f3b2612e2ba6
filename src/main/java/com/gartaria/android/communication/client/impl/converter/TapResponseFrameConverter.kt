/*
 * Converts TapResponseFrame values to and from bytes without the APDU envelope. The stream
 * overloads call the reader and writer frame methods. The byte-array overloads wrap a new
 * TapStreamReader or TapStreamWriter and delegate to them. The companion holds one lazily created
 * converter for shared use.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter

open class TapResponseFrameConverter :
    StreamConverter<TapResponseFrame>,
        BodyConverter<TapResponseFrame> {
    override fun encode(model: TapResponseFrame, stream: TapStreamWriter): TapStreamWriter {
        // Returns the given writer so the caller can continue writing or collect the bytes.
        stream.writeTapResponseFrame(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): TapResponseFrame {
        return stream.readTapResponseFrame()
    }

    override fun decode(rawBodyData: ByteArray): TapResponseFrame {
        // Unlike the APDU-level converter, no status is checked; the whole array is parsed as a
        // frame.
        return decode(stream = TapStreamReader(rawBodyData))
    }

    override fun encode(model: TapResponseFrame): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {

        /**
         * Public mutable holder: instance() fills it on first use and otherwise returns whatever
         * is stored.
         */
        var _instance: TapResponseFrameConverter? = null

        /**
         * @return instance of TapResponseFrameConverter
         */
        fun instance(): TapResponseFrameConverter {
            if (_instance == null) {
                _instance = TapResponseFrameConverter()
            }
            return _instance!!
        }
    }
}
