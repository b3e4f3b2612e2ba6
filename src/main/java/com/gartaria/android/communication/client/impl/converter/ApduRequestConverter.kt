/*
 * Converts an ApduRequest to and from bytes by calling the writeApduRequest and readApduRequest
 * stream extensions. The byte-array overloads create a fresh reader or writer and delegate to the
 * stream overloads, so all four methods share one encoding.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.model.ApduRequest
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter

/**
 * [StreamConverter] and [BodyConverter] implementation for converting an [ApduRequest] payload
 * to a binary buffer.
 *
 * @see ApduRequest
 */
open class ApduRequestConverter : StreamConverter<ApduRequest>, BodyConverter<ApduRequest> {
    override fun encode(model: ApduRequest, stream: TapStreamWriter): TapStreamWriter {
        stream.writeApduRequest(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): ApduRequest {
        return stream.readApduRequest()
    }

    override fun decode(rawBodyData: ByteArray): ApduRequest {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: ApduRequest): ByteArray {
        // A new TapStreamWriter is created for each call, so no buffer is shared between
        // encodings.
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        /**
         * Created lazily on the first instance() call. Being a public var, it can also be assigned
         * directly, for example with an instance of a subclass of this open class.
         */
        var _instance: ApduRequestConverter? = null

        fun instance(): ApduRequestConverter {
            if (_instance == null) {
                _instance = ApduRequestConverter()
            }
            return _instance!!
        }
    }
}
