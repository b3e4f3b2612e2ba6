/*
 * Maps the two communication modes to and from raw unsigned codes. asRawValue returns a constant's
 * code, and from(Long) narrows to UInt before the EnumHelper lookup.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

/**
 * * Indicates the mode of communication mode.

 * Raw value is exposed through [RawValuable]

 */
enum class WifiMode(var rawValue: UInt) : RawValuable {
  PEER_TO_PEER(0u),
  NETWORK(1u);


  override fun asRawValue(): UInt
      = rawValue

  companion object {
    @JvmStatic
    fun from(rawValue: Long): WifiMode {
        // toUInt keeps only the low 32 bits, so 4294967297 becomes 1 and resolves to NETWORK.
        return from(rawValue.toUInt())
    }
    @JvmStatic
    fun from(rawValue: UInt): WifiMode {
      return EnumHelper.fromRawValue(rawValue, WifiMode::class)
    }
  }

}
