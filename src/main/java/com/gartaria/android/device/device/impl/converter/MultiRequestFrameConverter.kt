/*
 * Converts MultiRequestFrame to and from bytes through the readMultiRequestFrame and
 * writeMultiRequestFrame stream extensions. The byte-array overloads pass through the stream
 * overloads, so a raw body and a frame embedded in a larger stream use one layout.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.MultiRequestFrame

open class MultiRequestFrameConverter : StreamConverter<MultiRequestFrame>, BodyConverter<MultiRequestFrame> {

    companion object {
        var _instance: MultiRequestFrameConverter? = null

        /**
         * Builds the converter on the first call and returns that stored object on later calls. If
         * a value has been assigned to the public _instance, that value is returned as it is.
         */
        fun instance(): MultiRequestFrameConverter {
            if (_instance == null) {
                _instance = MultiRequestFrameConverter()
            }
            return _instance!!
        }
    }

    override fun encode(model: MultiRequestFrame, stream: TapStreamWriter): TapStreamWriter {
        stream.writeMultiRequestFrame(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): MultiRequestFrame {
        return stream.readMultiRequestFrame()
    }

    override fun decode(rawBodyData: ByteArray): MultiRequestFrame  = decode(TapStreamReader(rawBodyData))
    override fun encode(model: MultiRequestFrame): ByteArray  = encode(model, TapStreamWriter()).toBytes()
}
