/*
 * Bridges AdpStats to the byte stream: the standalone decode and encode each build their own
 * reader or writer and pass it to the stream overloads, which hand the work to readAdpStats and
 * writeAdpStats.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.AdpStats

open class AdpStatsConverter
  : StreamConverter<AdpStats>, BodyConverter<AdpStats> {

  // Returns the same stream it was given, so callers can chain further writes after this model.
  override fun encode(model: AdpStats, stream: TapStreamWriter): TapStreamWriter {
    stream.writeAdpStats(model)
    return stream
  }

  override fun decode(stream: TapStreamReader): AdpStats {
    return stream.readAdpStats()
  }

  override fun decode(rawBodyData: ByteArray): AdpStats {
    return decode(TapStreamReader(rawBodyData))
  }

  override fun encode(model: AdpStats): ByteArray {
    return encode(model, TapStreamWriter())
      .toBytes()
  }

  companion object {
    var _instance: AdpStatsConverter? = null
    fun instance(): AdpStatsConverter {
      if (_instance == null)
        _instance = AdpStatsConverter()
      return _instance!!
    }
  }
}
