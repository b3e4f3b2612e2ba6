/*
 * Maps NfcConnectionPriority to and from a single unsigned byte. Decode reads one byte and passes
 * it to NfcConnectionPriority.from, and encode writes the enum's rawValue back with writeU1. The
 * byte-array forms wrap the stream forms, so a round trip goes through rawValue and from.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.NfcConnectionPriority

open class NfcConnectionPriorityConverter : StreamConverter<NfcConnectionPriority>, BodyConverter<NfcConnectionPriority> {

    companion object {
        var _instance: NfcConnectionPriorityConverter? = null

        /**
         * Creates the shared converter the first time it is needed and returns the stored object
         * on later calls.
         */
        fun instance(): NfcConnectionPriorityConverter {
            if (_instance == null) {
                _instance = NfcConnectionPriorityConverter()
            }
            return _instance!!
        }
    }
    override fun decode(stream: TapStreamReader): NfcConnectionPriority {
        val rawValue = stream.readUnsigned1()
        // Maps the byte to an enum value. How an unlisted byte is handled is left to
        // NfcConnectionPriority.from.
        return NfcConnectionPriority.from(rawValue);
    }

    override fun encode(model: NfcConnectionPriority, stream: TapStreamWriter): TapStreamWriter {
        // Writes exactly one byte, which matches the single readUnsigned1 in decode; changing the
        // width on one side alone would shift every field that follows in the stream.
        stream.writeU1(model.rawValue)
        return stream
    }

    override fun decode(rawBodyData: ByteArray): NfcConnectionPriority {
        return decode(TapStreamReader(rawBodyData))
    }

    override fun encode(model: NfcConnectionPriority): ByteArray {
        return encode(model, TapStreamWriter()).toBytes();
    }

}
