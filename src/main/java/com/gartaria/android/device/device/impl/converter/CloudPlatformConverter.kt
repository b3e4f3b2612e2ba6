/*
 * Converts CloudPlatform as a whole message body of one unsigned byte, unlike the bit-field
 * extensions that embed it in a larger record. Decoding reads that byte and maps it through
 * CloudPlatform.from, and encoding writes rawValue as one byte.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.CloudPlatform

open class CloudPlatformConverter
  : StreamConverter<CloudPlatform>, BodyConverter<CloudPlatform> {

  override fun decode(stream: TapStreamReader): CloudPlatform {
    return CloudPlatform
      .from(stream.readUnsigned1())
  }

  override fun encode(model: CloudPlatform, stream: TapStreamWriter): TapStreamWriter {
    stream.writeU1(model.rawValue)
    return stream
  }

  override fun decode(rawBodyData: ByteArray): CloudPlatform {
    return decode(TapStreamReader(rawBodyData))
  }

  override fun encode(model: CloudPlatform): ByteArray {
    return encode(model, TapStreamWriter())
      .toBytes()
  }

  companion object {
    var _instance: CloudPlatformConverter? = null
    /**
     * Returns one shared converter, created on the first call and reused by every later call.
     */
    fun instance(): CloudPlatformConverter {
      if (_instance == null)
        _instance = CloudPlatformConverter()
      return _instance!!
    }
  }
}
