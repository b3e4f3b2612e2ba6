/*
 * Converts an ApduResponse to and from bytes through the writeApduResponse and readApduResponse
 * stream extensions. The byte-array overloads wrap the input or output in a fresh reader or writer
 * and delegate to the stream overloads. TapClient calls readApduResponse directly rather than
 * going through this class.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.model.ApduResponse
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter

/**
 * [StreamConverter] and [BodyConverter] implementation for converting an [ApduResponse] payload
 * to a binary buffer.
 */
open class ApduResponseConverter : StreamConverter<ApduResponse>, BodyConverter<ApduResponse> {
    override fun encode(model: ApduResponse, stream: TapStreamWriter): TapStreamWriter {
        stream.writeApduResponse(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): ApduResponse {
        return stream.readApduResponse()
    }

    override fun decode(rawBodyData: ByteArray): ApduResponse {
        // A fresh reader is created per call, so parsing always starts at the first byte of
        // rawBodyData.
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: ApduResponse): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        /**
         * Created lazily by instance() and then reused; as a public var it can also be replaced
         * directly.
         */
        var _instance: ApduResponseConverter? = null

        fun instance(): ApduResponseConverter {
            if (_instance == null) {
                _instance = ApduResponseConverter()
            }
            return _instance!!
        }
    }
}
