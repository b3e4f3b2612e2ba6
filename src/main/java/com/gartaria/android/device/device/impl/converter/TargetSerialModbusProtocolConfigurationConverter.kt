/*
 * Converts a TargetSerialModbusProtocolConfiguration between model and bytes, for embedding in a
 * stream or for use as a full message body. The stream overloads delegate every field to the
 * writeTargetSerialModbusProtocolConfiguration and readTargetSerialModbusProtocolConfiguration
 * extensions. Each byte-array overload wraps its data in a new reader or writer and calls the
 * matching stream overload. instance() builds one converter on first call and returns it
 * afterwards.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.TargetSerialModbusProtocolConfiguration

class TargetSerialModbusProtocolConfigurationConverter :
    StreamConverter<TargetSerialModbusProtocolConfiguration>,
    BodyConverter<TargetSerialModbusProtocolConfiguration> {

    override fun encode(
        model: TargetSerialModbusProtocolConfiguration,
        stream: TapStreamWriter
    ): TapStreamWriter {
        stream.writeTargetSerialModbusProtocolConfiguration(model)
        // Returns the same writer so further fields of an enclosing structure can follow.
        return stream
    }

    override fun decode(stream: TapStreamReader): TargetSerialModbusProtocolConfiguration {
        return stream.readTargetSerialModbusProtocolConfiguration()
    }

    override fun decode(rawBodyData: ByteArray): TargetSerialModbusProtocolConfiguration? {
        // Decoding begins at the start of rawBodyData, using the same layout the stream overload
        // reads.
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: TargetSerialModbusProtocolConfiguration): ByteArray? {
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {

        var _instance: TargetSerialModbusProtocolConfigurationConverter? = null

        fun instance() : TargetSerialModbusProtocolConfigurationConverter{
            if (_instance ==null){
                _instance = TargetSerialModbusProtocolConfigurationConverter()
            }
            return _instance!!
        }

    }
}
