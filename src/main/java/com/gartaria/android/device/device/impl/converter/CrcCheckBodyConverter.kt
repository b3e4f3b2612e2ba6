/*
 * Encodes and decodes CrcCheckBody, both as a standalone body and inside a larger stream. The
 * standalone encode writes into a new TapStreamWriter and returns its bytes, and the standalone
 * decode reads from a new TapStreamReader over the given array. Both paths delegate the layout to
 * the writeCrcCheckBody and readCrcCheckBody extensions.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.CrcCheckBody

open class CrcCheckBodyConverter
  : StreamConverter<CrcCheckBody>, BodyConverter<CrcCheckBody> {

  override fun encode(model: CrcCheckBody, stream: TapStreamWriter): TapStreamWriter {
    stream.writeCrcCheckBody(model)
    return stream
  }

  override fun decode(stream: TapStreamReader): CrcCheckBody {
    return stream.readCrcCheckBody()
  }

  override fun decode(rawBodyData: ByteArray): CrcCheckBody {
    return decode(TapStreamReader(rawBodyData))
  }

  override fun encode(model: CrcCheckBody): ByteArray {
    return encode(model, TapStreamWriter())
      .toBytes()
  }

  companion object {
    var _instance: CrcCheckBodyConverter? = null
    fun instance(): CrcCheckBodyConverter {
      if (_instance == null)
        _instance = CrcCheckBodyConverter()
      return _instance!!
    }
  }
}
