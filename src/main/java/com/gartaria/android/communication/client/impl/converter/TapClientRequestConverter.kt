/*
 * Turns a TapRequestFrame into the bytes of an APDU request and back. Encoding first converts the
 * frame to an APDU model with asApduModel and writes that model; decoding unwraps the APDU, then
 * parses its data bytes as a request frame.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.impl.model.asApduModel
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.core.converter.EncoderDecoder
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter

class TapClientRequestConverter : EncoderDecoder<TapRequestFrame, ByteArray> {

  override fun encode(request: TapRequestFrame): ByteArray {
    val apduModel = request.asApduModel();
    return TapStreamWriter(512).let { it.writeApduRequest(apduModel).toBytes() }
  }

  override fun decode(buffer: ByteArray): TapRequestFrame {
    val rawApdu = TapStreamReader(buffer).readApduRequest()
    // Only the data bytes, whose count the APDU header's lc set, are parsed as the frame, so the
    // frame reader cannot run past the APDU body.
    return TapStreamReader(rawApdu.data).readTapRequestFrame()
  }

  companion object {
    private const val TAG = "RequestConverter"
  }
}
