/*
 * Converts ReadWriteRights to and from bytes by forwarding to readReadWriteRights and
 * writeReadWriteRights on the tap streams. The byte-array overloads reuse the stream overloads, so
 * the layout is defined in those two extensions.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.ReadWriteRights

open class ReadWriteRightsConverter : StreamConverter<ReadWriteRights>, BodyConverter<ReadWriteRights> {


    companion object {
        var _instance: ReadWriteRightsConverter? = null

        /**
         * Creates one shared converter and returns it on every later call, unless _instance has
         * been assigned another value.
         */
        fun instance(): ReadWriteRightsConverter {
            if (_instance == null) {
                _instance = ReadWriteRightsConverter()
            }
            return _instance!!
        }
    }
    /**
     * Returns the writer it received, so writes can be chained.
     */
    override fun encode(model: ReadWriteRights, stream: TapStreamWriter): TapStreamWriter{
        stream.writeReadWriteRights(model)
        return stream
    }
    override fun decode(stream: TapStreamReader): ReadWriteRights {
        return stream.readReadWriteRights();
    }

    override fun decode(rawBodyData: ByteArray): ReadWriteRights {
       return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: ReadWriteRights): ByteArray {
        return encode(model,TapStreamWriter()).toBytes();
    }


}
