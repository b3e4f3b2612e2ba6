/*
 * Converts TapRequestFrame values to and from bytes. It delegates to the frame read and write
 * methods of TapStreamReader and TapStreamWriter. The stream-based pair serves callers that
 * compose frames into a larger stream. The byte-array pair creates its own reader or writer for a
 * single frame. A shared instance is exposed through the companion.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter

open class TapRequestFrameConverter :
    StreamConverter<TapRequestFrame>,
        BodyConverter<TapRequestFrame> {
    override fun encode(model: TapRequestFrame, stream: TapStreamWriter): TapStreamWriter {
        // Writes at the writer's current position and returns the same writer, so a later write
        // appends after this frame.
        stream.writeTapRequestFrame(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): TapRequestFrame {
        return stream.readTapRequestFrame()
    }

    override fun decode(rawBodyData: ByteArray): TapRequestFrame {
        // The reader starts at offset zero of rawBodyData.
        return decode(stream = TapStreamReader(rawBodyData))
    }

    override fun encode(model: TapRequestFrame): ByteArray {
        // The byte form is just the stream encode into a new default writer.
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {

        /**
         * Created lazily by instance(). Setting it to null makes the next instance() call build a
         * fresh converter.
         */
        var _instance: TapRequestFrameConverter? = null

        /**
         * @return instance of TapRequestFrameConverter
         */
        fun instance(): TapRequestFrameConverter {
            if (_instance == null) {
                _instance = TapRequestFrameConverter()
            }
            return _instance!!
        }
    }
}
