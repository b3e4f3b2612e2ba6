/*
 * Maps NfcPairingMode to and from a one-byte wire value. Decode reads an unsigned byte and hands
 * it to NfcPairingMode.from, and encode writes rawValue with writeU1. Converting a whole body
 * wraps these stream methods in a new reader or writer.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.NfcPairingMode

open class NfcPairingModeConverter : StreamConverter<NfcPairingMode>, BodyConverter<NfcPairingMode> {

    companion object {
        var _instance: NfcPairingModeConverter? = null

        /**
         * Returns one converter shared by all callers and creates it on the first call.
         */
        fun instance(): NfcPairingModeConverter {
            if (_instance == null) {
                _instance = NfcPairingModeConverter()
            }
            return _instance!!
        }
    }
    override fun decode(stream: TapStreamReader): NfcPairingMode {
        val rawValue = stream.readUnsigned1()
        // Turning the byte into a mode is left to NfcPairingMode.from, including for bytes it does
        // not list.
        return NfcPairingMode.from(rawValue)
    }

    override fun encode(model: NfcPairingMode, stream: TapStreamWriter): TapStreamWriter {
        // Writing one byte mirrors the one byte that decode consumes, which keeps encoding and
        // decoding in step.
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): NfcPairingMode {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: NfcPairingMode): ByteArray {
        return encode(model, TapStreamWriter()).toBytes();
    }

}
