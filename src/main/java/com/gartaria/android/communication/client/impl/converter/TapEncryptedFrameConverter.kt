/*
 * Converts TapEncryptedFrame values to and from bytes using TapStreamWriter and TapStreamReader.
 * The stream overloads do the work. The byte-array overloads create a fresh reader or writer and
 * delegate to them. The companion offers a shared instance that is created on first request.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.model.TapEncryptedFrame
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter

open class TapEncryptedFrameConverter :
    StreamConverter<TapEncryptedFrame>,
        BodyConverter<TapEncryptedFrame> {
    override fun encode(model: TapEncryptedFrame, stream: TapStreamWriter): TapStreamWriter {
        // Returns the writer it was given, so a caller can add more fields after the frame in the
        // same stream.
        stream.writeTapEncryptedFrame(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): TapEncryptedFrame {
        return stream.readTapEncryptedFrame()
    }

    override fun decode(rawBodyData: ByteArray): TapEncryptedFrame {
        // This is the whole-buffer entry point for BodyConverter, and it delegates to the stream
        // overload. A change to the stream format therefore changes both paths.
        return decode(stream = TapStreamReader(rawBodyData))
    }

    override fun encode(model: TapEncryptedFrame): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {

        /**
         * Public and mutable: other code can replace or clear it. instance() then returns the
         * replacement, or builds a new converter on its next call.
         */
        var _instance: TapEncryptedFrameConverter? = null

        /**
         * @return instance of TapEncryptedFrameConverter
         */
        fun instance(): TapEncryptedFrameConverter {
            if (_instance == null) {
                _instance = TapEncryptedFrameConverter()
            }
            return _instance!!
        }
    }
}
