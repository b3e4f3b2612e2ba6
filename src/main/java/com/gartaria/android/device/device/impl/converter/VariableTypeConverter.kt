/*
 * Converts VariableType to and from its one-byte form by delegating to readVariableType and
 * writeVariableType. Those calls pack the 2-bit domain and the 6-bit data type into that byte. The
 * ByteArray overloads create a fresh reader or writer for each call, and the companion keeps one
 * lazily created shared instance.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.VariableType

class VariableTypeConverter: StreamConverter<VariableType>,
        BodyConverter<VariableType> {
        override fun encode(model: VariableType, stream: TapStreamWriter): TapStreamWriter {
        return stream.writeVariableType(model)   
    }
        override fun decode(stream: TapStreamReader): VariableType {
        return stream.readVariableType()
    }
        /**
         * Only the first byte of rawBodyData is consumed, because readVariableType reads 2 + 6 = 8
         * bits.
         */
        override fun decode(rawBodyData: ByteArray): VariableType {
        return this.decode(TapStreamReader(rawBodyData))
    }
        override fun encode(model: VariableType): ByteArray {
        return this.encode(model, TapStreamWriter()).toBytes()
    }
    companion object {
        /**
         * This stays null until instance() first runs and is then returned on every later call.
         */
        var _instance: VariableTypeConverter? = null

        fun instance(): VariableTypeConverter{
            if(_instance == null){
                _instance = VariableTypeConverter()
            }
            return _instance!!
        }
    }
    
}
