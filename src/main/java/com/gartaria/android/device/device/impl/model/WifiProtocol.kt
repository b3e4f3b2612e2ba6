/*
 * Maps the wireless protocols to and from raw unsigned codes. Lookup by code goes through
 * EnumHelper, and from(Long) first narrows the value to UInt.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

/**
 * Identifies the protocol used for a connection

 * Raw value is exposed through [RawValuable]

 */
enum class WifiProtocol(var rawValue: UInt) : RawValuable {
  /**
   * Codes are the powers of two 1, 2 and 4, so a combined value such as 6 matches none of these
   * constants.
   */
  B(1u),
  G(2u),
  N(4u);


  override fun asRawValue(): UInt
      = rawValue

  companion object {
    @JvmStatic
    fun from(rawValue: Long): WifiProtocol {
        return from(rawValue.toUInt())
    }
    @JvmStatic
    fun from(rawValue: UInt): WifiProtocol {
      return EnumHelper.fromRawValue(rawValue, WifiProtocol::class)
    }
  }

}
