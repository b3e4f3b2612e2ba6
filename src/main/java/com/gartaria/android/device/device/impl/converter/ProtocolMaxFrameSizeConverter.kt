/*
 * Converts ProtocolMaxFrameSize to and from bytes by delegating to readProtocolMaxFrameSize and
 * writeProtocolMaxFrameSize. The stream methods can be used partway through a larger message. The
 * byte-array methods treat a whole body as this one value.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.ProtocolMaxFrameSize

open class ProtocolMaxFrameSizeConverter : StreamConverter<ProtocolMaxFrameSize>, BodyConverter<ProtocolMaxFrameSize> {

    companion object {
        var _instance: ProtocolMaxFrameSizeConverter? = null

        /**
         * Creates the converter on first use and returns the stored one after that.
         */
        fun instance(): ProtocolMaxFrameSizeConverter {
            if (_instance == null) {
                _instance = ProtocolMaxFrameSizeConverter()
            }
            return _instance!!
        }
    }

    override fun encode(model: ProtocolMaxFrameSize, stream: TapStreamWriter): TapStreamWriter {
        stream.writeProtocolMaxFrameSize(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): ProtocolMaxFrameSize {
        return stream.readProtocolMaxFrameSize()
    }

    override fun decode(rawBodyData: ByteArray): ProtocolMaxFrameSize  = decode(TapStreamReader(rawBodyData))
    /**
     * Encoding into a new writer and calling toBytes gives the same layout that the stream
     * overload writes.
     */
    override fun encode(model: ProtocolMaxFrameSize): ByteArray  = encode(model, TapStreamWriter()).toBytes()
}
