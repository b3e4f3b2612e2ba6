/*
 * Converts AdpControlIn between its model and binary form, either inside a shared stream or as a
 * standalone byte array. The byte-array overloads wrap a fresh reader or writer and delegate to
 * the stream overloads, whose field layout lives in the stream extensions.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.AdpControlIn

open class AdpControlInConverter
  : StreamConverter<AdpControlIn>, BodyConverter<AdpControlIn> {

  override fun encode(model: AdpControlIn, stream: TapStreamWriter): TapStreamWriter {
    stream.writeAdpControlIn(model)
    return stream
  }

  override fun decode(stream: TapStreamReader): AdpControlIn {
    return stream.readAdpControlIn()
  }

  override fun decode(rawBodyData: ByteArray): AdpControlIn {
    return decode(TapStreamReader(rawBodyData))
  }

  override fun encode(model: AdpControlIn): ByteArray {
    return encode(model, TapStreamWriter())
      .toBytes()
  }

  companion object {
    var _instance: AdpControlInConverter? = null
    /**
     * Created on the first call and reused afterwards; assigning _instance changes what later
     * calls return.
     */
    fun instance(): AdpControlInConverter {
      if (_instance == null)
        _instance = AdpControlInConverter()
      return _instance!!
    }
  }
}
