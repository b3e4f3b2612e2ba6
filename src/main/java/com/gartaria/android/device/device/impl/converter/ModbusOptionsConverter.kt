/*
 * Handles ModbusOptions serialization for the tap stream protocol. Both decode overloads end in
 * readModbusOptions and both encode overloads end in writeModbusOptions, so changing the wire
 * layout means changing only those extensions. Callers can reach the converter through instance(),
 * which builds it once and then keeps returning it.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.ModbusOptions

class ModbusOptionsConverter
: StreamConverter<ModbusOptions>,
    BodyConverter<ModbusOptions> {
    override fun decode(stream: TapStreamReader): ModbusOptions =
            stream.readModbusOptions()

    // Each call gets its own reader, so decoding one body never shares position with another.
    override fun decode(rawBodyData: ByteArray): ModbusOptions =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: ModbusOptions, stream: TapStreamWriter): TapStreamWriter {
        stream.writeModbusOptions(model)
        return stream
    }

    override fun encode(model: ModbusOptions): ByteArray =
            encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: ModbusOptionsConverter? = null
        fun instance(): ModbusOptionsConverter {
            if (_instance == null) {
                _instance = ModbusOptionsConverter()
            }
            return _instance!!
        }
    }

}
