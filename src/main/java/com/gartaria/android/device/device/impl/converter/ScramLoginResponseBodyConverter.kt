/*
 * Converts ScramLoginResponseBody to and from bytes, either inside a shared stream or as a
 * standalone message body. The byte-array overloads create a fresh reader or writer and pass it to
 * the stream overloads, which leave the field layout to the reader and writer extensions for this
 * type.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody

public open class ScramLoginResponseBodyConverter : StreamConverter<ScramLoginResponseBody>,
        BodyConverter<ScramLoginResponseBody> {

    override fun decode(stream: TapStreamReader): ScramLoginResponseBody {
        return stream.readScramLoginResponseBody()
    }
    override fun decode(rawBodyData: ByteArray): ScramLoginResponseBody {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: ScramLoginResponseBody, stream: TapStreamWriter): TapStreamWriter {
        stream.writeScramLoginResponseBody(model)
        return stream
    }
    override fun encode(model: ScramLoginResponseBody): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: ScramLoginResponseBodyConverter? = null
        /**
         * Builds the converter on the first call and returns that same object on later calls;
         * setting _instance to null makes the next call build a new one.
         */
        public fun instance(): ScramLoginResponseBodyConverter {
            if (_instance == null) {
                _instance = ScramLoginResponseBodyConverter()
            }
            return _instance!!
        }
    }
}
