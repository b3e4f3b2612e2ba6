/*
 * Maps AvailablePowerSource to and from a single unsigned byte. Decoding reads one byte and
 * resolves it through AvailablePowerSource.from, and encoding writes the model's rawValue back as
 * one byte, so a value survives a round trip only if from and rawValue agree.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.AvailablePowerSource

open class AvailablePowerSourceConverter
  : StreamConverter<AvailablePowerSource>, BodyConverter<AvailablePowerSource> {

  override fun decode(stream: TapStreamReader): AvailablePowerSource {
    return AvailablePowerSource
      .from(stream.readUnsigned1())
  }

  override fun encode(model: AvailablePowerSource, stream: TapStreamWriter): TapStreamWriter {
    stream.writeU1(model.rawValue)
    return stream
  }

  // Only the first byte of rawBodyData is read; a three-byte body, for example, yields the source
  // named by its first byte.
  override fun decode(rawBodyData: ByteArray): AvailablePowerSource {
    return decode(TapStreamReader(rawBodyData))
  }

  override fun encode(model: AvailablePowerSource): ByteArray {
    return encode(model, TapStreamWriter())
      .toBytes()
  }

  companion object {
    var _instance: AvailablePowerSourceConverter? = null
    fun instance(): AvailablePowerSourceConverter {
      if (_instance == null)
        _instance = AvailablePowerSourceConverter()
      return _instance!!
    }
  }
}
