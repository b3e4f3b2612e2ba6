/*
 * Serializes and parses AdpControlOut for message bodies and for composite streams. The field
 * layout is owned by writeAdpControlOut and readAdpControlOut, so those two must stay mirror
 * images for a round trip to give back an equal model.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.AdpControlOut

open class AdpControlOutConverter
  : StreamConverter<AdpControlOut>, BodyConverter<AdpControlOut> {

  override fun encode(model: AdpControlOut, stream: TapStreamWriter): TapStreamWriter {
    stream.writeAdpControlOut(model)
    return stream
  }

  override fun decode(stream: TapStreamReader): AdpControlOut {
    return stream.readAdpControlOut()
  }

  override fun decode(rawBodyData: ByteArray): AdpControlOut {
    return decode(TapStreamReader(rawBodyData))
  }

  // Starts from an empty writer, so the result holds only this model's bytes.
  override fun encode(model: AdpControlOut): ByteArray {
    return encode(model, TapStreamWriter())
      .toBytes()
  }

  companion object {
    var _instance: AdpControlOutConverter? = null
    fun instance(): AdpControlOutConverter {
      if (_instance == null)
        _instance = AdpControlOutConverter()
      return _instance!!
    }
  }
}
