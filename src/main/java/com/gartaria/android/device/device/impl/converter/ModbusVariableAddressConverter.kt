/*
 * Turns ModbusVariableAddress models into tap stream bytes and back. A nested use passes in the
 * surrounding reader or writer, so the address is handled at its current position. A standalone
 * body uses the byte-array overloads, which create that reader or writer themselves. One converter
 * instance is cached in the companion object.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.ModbusVariableAddress

class ModbusVariableAddressConverter
: StreamConverter<ModbusVariableAddress>,
    BodyConverter<ModbusVariableAddress> {
    override fun decode(stream: TapStreamReader): ModbusVariableAddress =
            stream.readModbusVariableAddress()

    override fun decode(rawBodyData: ByteArray): ModbusVariableAddress =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: ModbusVariableAddress, stream: TapStreamWriter): TapStreamWriter {
        stream.writeModbusVariableAddress(model)
        return stream
    }

    // Starts from an empty TapStreamWriter, so the returned array holds just this address.
    override fun encode(model: ModbusVariableAddress): ByteArray =
            encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: ModbusVariableAddressConverter? = null
        fun instance(): ModbusVariableAddressConverter {
            if (_instance == null) {
                _instance = ModbusVariableAddressConverter()
            }
            return _instance!!
        }
    }

}
