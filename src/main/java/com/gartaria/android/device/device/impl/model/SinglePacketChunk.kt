/*
 * Describes one chunk of bytes by its length, its offset and a Format code, as mutable fields
 * compared structurally. equals matches the data array by content, and toString prints the format
 * as its raw number and the bytes through hexstr. Format converts between its two constants and
 * the codes 0x0 and 0x8.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.core.hexstr

open class SinglePacketChunk(
  var format: Format,
  var length: UInt = 0u,
  var offset: UInt = 0u,
  var data: ByteArray
) {
  override fun toString(): String {
    return "SinglePacketChunk[ format: ${format.rawValue}, length: ${length}, offset: ${offset}, data: ${data?.hexstr},  ]"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Because runtime classes are compared, a subclass instance never equals a base
    // SinglePacketChunk.
    if (javaClass != other?.javaClass) return false

    other as SinglePacketChunk

    if (format != other.format) return false
    if (length != other.length) return false
    if (offset != other.offset) return false
    if (data != null) {
      if (other.data == null) return false
      if (!data.contentEquals(other.data)) return false
    } else if (other.data != null) return false
    return true
  }

  enum class Format(var rawValue: UInt) : RawValuable {
    OFFSET_ON_2_BYTES(0x0u),
    OFFSET_ON_4_BYTES(0x8u);

    override fun asRawValue(): UInt {
      return rawValue
    }

    companion object {
      @JvmStatic
      fun from(rawValue: Long): Format {
        // toInt().toUInt() keeps the low 32 bits, so 0x1_0000_0008 is looked up as 0x8u.
        return from(rawValue.toInt().toUInt())
      }

      @JvmStatic
      fun from(rawValue: UInt): Format {
        return EnumHelper.fromRawValue(rawValue, Format::class)
      }
    }
  }

  companion object
}
