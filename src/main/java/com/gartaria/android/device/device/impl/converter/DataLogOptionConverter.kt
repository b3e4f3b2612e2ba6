/*
 * Adapts DataLogOption to both the stream-based and the byte-array converter interfaces. The
 * stream overloads call readDataLogOption and writeDataLogOption. The byte-array overloads wrap
 * the body in a new TapStreamReader, or write into a fresh TapStreamWriter and return its bytes.
 * Each byte-array call therefore starts from an empty buffer.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.DataLogOption

open class DataLogOptionConverter : StreamConverter<DataLogOption>, BodyConverter<DataLogOption> {

    override fun decode(stream: TapStreamReader): DataLogOption = stream.readDataLogOption()
    override fun encode(model: DataLogOption, stream: TapStreamWriter): TapStreamWriter = stream.writeDataLogOption(model)

    override fun decode(rawBodyData: ByteArray): DataLogOption = decode(TapStreamReader(rawBodyData))
    override fun encode(model: DataLogOption): ByteArray = encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: DataLogOptionConverter? = null
        // Creates a converter on the first call and returns the stored one after that. Because
        // _instance is a public var, code elsewhere can replace or clear it.
        fun instance(): DataLogOptionConverter {
            if (DataLogOptionConverter._instance == null) {
                DataLogOptionConverter._instance = DataLogOptionConverter()
            }
            return DataLogOptionConverter._instance!!
        }
    }
}
