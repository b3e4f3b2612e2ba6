/*
 * Converts FirmwareState to and from a single unsigned byte. It reads with readUnsigned1 and
 * writes rawValue with writeU1 instead of using the bit-level readFirmwareState helpers. The
 * byte-array overloads wrap the body in a new reader or a fresh writer and delegate to the stream
 * overloads.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.FirmwareState

open class FirmwareStateConverter : StreamConverter<FirmwareState>, BodyConverter<FirmwareState> {

    override fun decode(stream: TapStreamReader): FirmwareState = FirmwareState.from(stream.readUnsigned1())
    override fun encode(model: FirmwareState, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }
    override fun decode(rawBodyData: ByteArray): FirmwareState = decode(TapStreamReader(rawBodyData))
    override fun encode(model: FirmwareState): ByteArray = encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: FirmwareStateConverter? = null
        // Creates the converter on the first call and returns the stored one after that, for as
        // long as _instance is not reassigned.
        fun instance(): FirmwareStateConverter {
            if (FirmwareStateConverter._instance == null) {
                FirmwareStateConverter._instance = FirmwareStateConverter()
            }
            return FirmwareStateConverter._instance!!
        }
    }
}
