/*
 * Reads or writes a CloudPlatform as a raw bit field of bitSize bits, eight by default; reader and
 * writer must use the same bitSize, or the fields after it shift.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.CloudPlatform

fun TapStreamReader.readCloudPlatform(bitSize: Int = 8): CloudPlatform {
  val rawValue = readBitsInt(bitSize)
  return CloudPlatform.from(rawValue.toUInt())
}

fun TapStreamWriter.writeCloudPlatform(model: CloudPlatform, bitSize: Int = 8): TapStreamWriter {
  writeBits(model.rawValue, bitSize)
  return this
}
