/*
 * Converts VariableMeta to and from bytes by delegating to readVariableMeta and writeVariableMeta.
 * The name-plus-':' and unit layout is therefore defined only in the stream extensions. The
 * ByteArray overloads wrap a fresh reader or writer around those calls, and the companion hands
 * out one lazily created instance.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.VariableMeta

class VariableMetaConverter: StreamConverter<VariableMeta>,
        BodyConverter<VariableMeta> {
        /**
         * The stream that is returned is the one passed in, now advanced past the name, the ':'
         * and the unit.
         */
        override fun encode(model: VariableMeta, stream: TapStreamWriter): TapStreamWriter {
        return stream.writeVariableMeta(model)   
    }
        override fun decode(stream: TapStreamReader): VariableMeta {
        return stream.readVariableMeta()
    }
        override fun decode(rawBodyData: ByteArray): VariableMeta {
        return this.decode(TapStreamReader(rawBodyData))
    }
        override fun encode(model: VariableMeta): ByteArray {
        // A new writer is used for each call, so the returned bytes hold only this one
        // VariableMeta.
        return this.encode(model, TapStreamWriter()).toBytes()
    }
    companion object {
        /**
         * This is created on the first call to instance() and reused afterwards.
         */
        var _instance: VariableMetaConverter? = null

        fun instance(): VariableMetaConverter{
            if(_instance == null){
                _instance = VariableMetaConverter()
            }
            return _instance!!
        }
    }
    
}
