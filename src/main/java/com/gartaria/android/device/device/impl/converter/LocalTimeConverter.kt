/*
 * Converts LocalTime to and from bytes by delegating to the readLocalTime and writeLocalTime
 * stream extensions. The companion object holds one shared converter.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.LocalTime

open class LocalTimeConverter: StreamConverter<LocalTime>, BodyConverter<LocalTime> {

  override fun encode(model: LocalTime, stream: TapStreamWriter): TapStreamWriter {
    stream.writeLocalTime(model)
    return stream
  }

  override fun decode(stream: TapStreamReader): LocalTime {
    return stream.readLocalTime()
  }

  override fun decode(rawBodyData: ByteArray): LocalTime {
    // Wraps the body bytes in a fresh reader and delegates to the stream-based decode.
    return decode(TapStreamReader(rawBodyData))
  }

  override fun encode(model: LocalTime): ByteArray {
    // Encodes into a fresh writer and returns that writer's bytes.
    return encode(model, TapStreamWriter()).toBytes()
  }

  companion object {

    private  var _instance: LocalTimeConverter? = null

    fun set_instance(converter: LocalTimeConverter?) {
      _instance = converter
    }

    fun get_instance(): LocalTimeConverter? {
      return _instance
    }

    // Lazily creates the shared converter
    fun instance(): LocalTimeConverter {
      // A null slot, including one cleared through set_instance(null), leads to a new converter
      // being created and stored, so later calls share it.
      if (get_instance() == null) {
        set_instance(LocalTimeConverter())
      }
      return get_instance()!!
    }
  }

}
