/*
 * Firmware state codes, each a distinct bit, exposed as raw values and resolved back through
 * EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

enum class FirmwareState(var rawValue: UInt): RawValuable {
  NORMAL(0x0001u),
  UPDATING(0x0002u),
  UPDATED(0x0004u);

  override fun asRawValue(): UInt {
    return rawValue
  }

  companion object {
    @JvmStatic
    fun from(rawValue: UInt): FirmwareState {
      return EnumHelper.fromRawValue(rawValue, FirmwareState::class);
    }

    /**
     * Only the low 32 bits of the Long survive, so 0x1_0000_0001 resolves like 1, NORMAL.
     */
    @JvmStatic
    fun from(rawValue: Long) = from(rawValue.toInt().toUInt())
  }
}
