/*
 * Converts ServiceCode, carried on the wire as one unsigned byte, between model and bytes.
 * Decoding reads that byte and looks up the code through ServiceCode.from; encoding writes the
 * code's rawValue back as a single byte.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.ServiceCode

public open class ServiceCodeConverter : StreamConverter<ServiceCode>,
        BodyConverter<ServiceCode> {

    override fun decode(stream: TapStreamReader): ServiceCode {
        // Reads a single byte, so a reader positioned here moves past only the service code.
        val rawValue = stream.readUnsigned1()
        return ServiceCode.from(rawValue)
    }
    override fun decode(rawBodyData: ByteArray): ServiceCode {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: ServiceCode, stream: TapStreamWriter): TapStreamWriter {
        // rawValue is the same number that decode passes to ServiceCode.from, so both directions
        // use one numbering.
        stream.writeU1(model.rawValue)
        return stream
    }
    override fun encode(model: ServiceCode): ByteArray {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {
        var _instance: ServiceCodeConverter? = null
        public fun instance(): ServiceCodeConverter {
            if (_instance == null) {
                _instance = ServiceCodeConverter()
            }
            return _instance!!
        }
    }
}
