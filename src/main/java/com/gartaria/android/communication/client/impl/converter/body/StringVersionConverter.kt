/*
 * Converts a major.minor.patch version string to and from four bytes: one each for major and minor
 * and two for patch, read and written in that order.
 */
package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.converter.ConverterError
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter

class StringVersionConverter : BodyConverter<String> {
    override fun decode(bytes: ByteArray): String {
        val stream = TapStreamReader(bytes)
        val major = stream.readUnsigned1()
        val minor = stream.readUnsigned1()
        val patch = stream.readUnsigned2()

        // Each part is printed as its plain number, so "01.2.3" encodes and then decodes as
        // "1.2.3".
        return "$major.$minor.$patch"
    }

    override fun encode(version: String): ByteArray {
        val split = version.split('.')
        val stream = TapStreamWriter(4)
        // Exactly three dot-separated parts are accepted; a part that is not an unsigned number
        // fails in toUInt.
        if(split.count() != 3){
            throw ConverterError.cannotEncodeValue(version, "version should be formatted like 1.0.0")
        }
        stream.writeUnsigned(split[0].toUInt(),1)
        stream.writeUnsigned(split[1].toUInt(),1)
        stream.writeUnsigned(split[2].toUInt(),2)
        return stream.toBytes()
    }


    companion object {
        private var _instance: StringVersionConverter? = null

        fun instance(): StringVersionConverter {
                if (_instance == null) {
                    _instance = StringVersionConverter()
                }
                return _instance!!
            }
    }
}
