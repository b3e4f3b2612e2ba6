/*
 * Converts a TapResponseFrame to and from bytes wrapped in an APDU response. Decoding reads the
 * APDU envelope, rejects it unless isSuccessful holds, then parses the envelope's data as the
 * frame. Encoding runs the same steps in reverse and always sets the SUCCESSFUL status.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.model.ApduResponse
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.isSuccessful
import com.gartaria.android.core.algo.apdu.APDUStatusCode
import com.gartaria.android.core.algo.apdu.exception.InvalidAPDUException
import com.gartaria.android.core.converter.EncoderDecoder
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter

class TapClientResponseConverter : EncoderDecoder<TapResponseFrame, ByteArray> {
    companion object {
        private val TAG = "LWM2MResponseConverter";
    }
    override fun decode(data: ByteArray): TapResponseFrame {
        // The outer reader covers the whole buffer and yields only the envelope. A second reader
        // over its data field parses the frame, so the frame parser never sees status bytes.
        val apduResponse = TapStreamReader(data).readApduResponse()
        if (!apduResponse.isSuccessful()) {
            // The exception carries the full input, including the status as received, not just the
            // payload.
            throw InvalidAPDUException(data)
        }
        return TapStreamReader(apduResponse.data).readTapResponseFrame()
    }
    override fun encode(value: TapResponseFrame): ByteArray {
        // The frame is serialized first and becomes the envelope's data, so encode never emits a
        // failure status.
        val model = ApduResponse(data = TapStreamWriter().writeTapResponseFrame(value).toBytes(), status = APDUStatusCode.SUCCESSFUL.toUInt())
        return TapStreamWriter(512).writeApduResponse(model).toBytes()
    }
}
