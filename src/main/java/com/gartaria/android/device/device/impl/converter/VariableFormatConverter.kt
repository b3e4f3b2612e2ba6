/*
 * Converts a VariableFormat to and from a single unsigned byte, either inside a shared stream or
 * as a standalone body. The ByteArray overloads wrap the data in a fresh reader or writer and call
 * the stream methods, so the byte layout is defined in one place. The companion gives one reused
 * instance.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.VariableFormat

class VariableFormatConverter: StreamConverter<VariableFormat>,
        BodyConverter<VariableFormat> {
        override fun decode(stream: TapStreamReader): VariableFormat {
                return VariableFormat.from(stream.readUnsigned1())
        }
        /**
         * The byte is written as the format's rawValue, the same width that decode reads with
         * readUnsigned1.
         */
        override fun encode(model: VariableFormat, stream: TapStreamWriter): TapStreamWriter = stream.run {
        writeU1(model.rawValue)
        return stream
    }
        override fun decode(rawBodyData: ByteArray): VariableFormat {
        return this.decode(TapStreamReader(rawBodyData))
    }
        override fun encode(model: VariableFormat): ByteArray {
        return this.encode(model, TapStreamWriter()).toBytes()
    }
    companion object {
        /**
         * This is null until the first call to instance(), which then stores and returns the same
         * object on every later call.
         */
        var _instance: VariableFormatConverter? = null

        fun instance(): VariableFormatConverter{
            if(_instance == null){
                _instance = VariableFormatConverter()
            }
            return _instance!!
        }
    }
    
}
