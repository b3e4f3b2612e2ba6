/*
 * Provides the tap stream codec for ModbusWriteOptions, delegating the field layout to
 * readModbusWriteOptions and writeModbusWriteOptions. The stream overloads compose with other
 * converters on one reader or writer, while the byte-array overloads build a reader or writer
 * around a single body.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.ModbusWriteOptions

class ModbusWriteOptionsConverter
: StreamConverter<ModbusWriteOptions>,
    BodyConverter<ModbusWriteOptions> {
    override fun decode(stream: TapStreamReader): ModbusWriteOptions =
            stream.readModbusWriteOptions()

    override fun decode(rawBodyData: ByteArray): ModbusWriteOptions =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: ModbusWriteOptions, stream: TapStreamWriter): TapStreamWriter {
        // Writes into the caller's writer, which is then returned so calls can be chained.
        stream.writeModbusWriteOptions(model)
        return stream
    }

    override fun encode(model: ModbusWriteOptions): ByteArray =
            encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: ModbusWriteOptionsConverter? = null
        // Creates the converter on the first call and returns the cached one after that.
        fun instance(): ModbusWriteOptionsConverter {
            if (_instance == null) {
                _instance = ModbusWriteOptionsConverter()
            }
            return _instance!!
        }
    }

}
