/*
 * Converts MultiResponseFrame to and from bytes through the readMultiResponseFrame and
 * writeMultiResponseFrame stream extensions, and offers one lazily created shared instance. The
 * stream overloads carry the layout; the byte-array overloads only add a reader or writer around
 * them.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.MultiResponseFrame

open class MultiResponseFrameConverter : StreamConverter<MultiResponseFrame>, BodyConverter<MultiResponseFrame> {

    companion object {
        var _instance: MultiResponseFrameConverter? = null

        fun instance(): MultiResponseFrameConverter {
            if (_instance == null) {
                _instance = MultiResponseFrameConverter()
            }
            return _instance!!
        }
    }

    /**
     * Returns the same writer it was given, so callers can chain further writes after the frame.
     */
    override fun encode(model: MultiResponseFrame, stream: TapStreamWriter): TapStreamWriter {
        stream.writeMultiResponseFrame(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): MultiResponseFrame {
        return stream.readMultiResponseFrame()
    }

    override fun decode(rawBodyData: ByteArray): MultiResponseFrame {
        return decode(TapStreamReader(rawBodyData))
    }

    /**
     * Each call uses a new TapStreamWriter, so no writer state carries over from one encoding to
     * the next.
     */
    override fun encode(model: MultiResponseFrame): ByteArray  = encode(model, TapStreamWriter()).toBytes()


}
