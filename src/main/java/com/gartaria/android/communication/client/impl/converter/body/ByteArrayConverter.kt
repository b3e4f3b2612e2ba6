package com.gartaria.android.communication.client.impl.converter.body

import com.gartaria.android.communication.client.api.converter.body.BodyConverter

/** Raw bodies: the bytes pass through unchanged both ways. */
class ByteArrayConverter : BodyConverter<ByteArray> {
  /**
   * No copy is made either way, so the caller and the converter share the same array.
   */
  override fun decode(body: ByteArray): ByteArray = body

  override fun encode(value: ByteArray): ByteArray = value
}
