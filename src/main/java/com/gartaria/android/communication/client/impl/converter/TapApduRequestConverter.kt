/*
 * Serves TapApduRequest through both the stream interface and the raw-body interface. The
 * byte-array overloads wrap a reader or a fresh writer around the stream overloads, which delegate
 * to readTapApduRequest and writeTapApduRequest. A companion keeps one shared instance made on
 * first use.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.model.TapApduRequest
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter

open class TapApduRequestConverter :
    StreamConverter<TapApduRequest>,
    BodyConverter<TapApduRequest> {

    override fun encode(model: TapApduRequest, stream: TapStreamWriter): TapStreamWriter {
        return stream.writeTapApduRequest(model)
    }

    override fun decode(stream: TapStreamReader): TapApduRequest {
        return stream.readTapApduRequest()
    }

    /**
     * Wraps the bytes in a new reader and decodes from its start.
     */
    override fun decode(rawBodyData: ByteArray): TapApduRequest? {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: TapApduRequest): ByteArray {
        // Encodes into a new writer, then returns the bytes it has gathered.
        return TapStreamWriter().let { encode(model, it).toBytes() }
    }

    companion object {
        var _instance: TapApduRequestConverter? = null

        /**
         * Creates the converter on the first call and returns that same object on later calls.
         */
        fun instance(): TapApduRequestConverter {
            if (_instance == null) {
                _instance = TapApduRequestConverter()
            }
            return _instance!!
        }
    }

}
