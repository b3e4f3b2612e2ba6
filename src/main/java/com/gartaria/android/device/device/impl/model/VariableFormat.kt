/*
 * Lists variable widths from 1 to 32 bits with raw codes 0 to 3, and maps a raw code back to a
 * constant through EnumHelper. The Long overload first narrows its argument with toUInt.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

enum class VariableFormat(var rawValue: UInt): RawValuable {
  _1_BIT(0u),
  _8_BITS(1u),
  _16_BITS(2u),
  _32_BITS(3u);

  override fun asRawValue(): UInt {
    return rawValue
  }

  companion object {
    @JvmStatic
    fun from(rawValue: Long): VariableFormat {
      return from(rawValue.toUInt())
    }
    @JvmStatic
    fun from(rawValue: UInt): VariableFormat {
      return EnumHelper.fromRawValue(rawValue, VariableFormat::class)
    }
  }

}
