package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

enum class WifiKeyVisibility(var rawValue: UInt) : RawValuable {
  /**
   *Enable Key display.

   */
  VISIBLE(0u),
  /**
   *Hide the Key.

   */
  HIDDEN(1u);


  override fun asRawValue(): UInt
      = rawValue

  companion object {
    @JvmStatic
    fun from(rawValue: Long): WifiKeyVisibility {
        // Long.toUInt keeps only the low 32 bits, so 4294967296 maps to 0 and resolves to VISIBLE.
        return from(rawValue.toUInt())
    }
    @JvmStatic
    fun from(rawValue: UInt): WifiKeyVisibility {
      // Lookup and any failure on an unknown raw value are left to EnumHelper.
      return EnumHelper.fromRawValue(rawValue, WifiKeyVisibility::class)
    }
  }

}
