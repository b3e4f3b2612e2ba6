/*
 * Converts ScramLoginParams to and from bytes using the readScramLoginParams and
 * writeScramLoginParams extensions. That layout is a 16-byte username followed by a 4-byte client
 * nonce. The byte-array overloads wrap the stream overloads in a new reader or writer.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.ScramLoginParams

open class ScramLoginParamsConverter : StreamConverter<ScramLoginParams>, BodyConverter<ScramLoginParams> {

    companion object {
        var _instance: ScramLoginParamsConverter? = null

        /**
         * Creates the converter on the first call and returns the stored object after that.
         */
        fun instance(): ScramLoginParamsConverter {
            if (_instance == null) {
                _instance = ScramLoginParamsConverter()
            }
            return _instance!!
        }
    }

    override fun encode(model: ScramLoginParams, stream: TapStreamWriter): TapStreamWriter {
        stream.writeScramLoginParams(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): ScramLoginParams {
        return stream.readScramLoginParams()
    }

    override fun decode(rawBodyData: ByteArray): ScramLoginParams  = decode(TapStreamReader(rawBodyData))
    override fun encode(model: ScramLoginParams): ByteArray  = encode(model,TapStreamWriter()).toBytes()
}
