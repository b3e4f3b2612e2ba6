/*
 * Maps the three SSID visibility levels to and from raw unsigned codes 0 to 2. from(Long) narrows
 * to UInt and then defers the lookup, and any failure, to EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

/**
 * Identifies the SSID visibility of a network

 * Raw value is exposed through [RawValuable]

 */
enum class WifiSSIDVisibility(var rawValue: UInt) : RawValuable {

  VISIBLE(0u),
  HIDDEN_FROM_SCAN(1u),
  HIDDEN(2u);


  override fun asRawValue(): UInt
      = rawValue

  companion object {
    @JvmStatic
    fun from(rawValue: Long): WifiSSIDVisibility {
        return from(rawValue.toUInt())
    }
    @JvmStatic
    fun from(rawValue: UInt): WifiSSIDVisibility {
      return EnumHelper.fromRawValue(rawValue, WifiSSIDVisibility::class)
    }
  }

}
