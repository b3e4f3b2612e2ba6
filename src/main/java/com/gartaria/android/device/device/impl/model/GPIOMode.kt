/*
 * GPIO pin modes paired with raw codes, converted to raw values and mapped back from a raw value
 * through EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

enum class GPIOMode(var rawValue: UInt): RawValuable {
  INPUT_FLOATING(0x00u),
  OUTPUT_OPEN_DRAIN(0x01u),
  OUTPUT_PUSH_PULL(0x03u),
  INPUT_PULL_UP(0x04u),
  OUTPUT_OPEN_DRAIN_PULL_UP(0x05u),
  INPUT_PULL_DOWN(0x08u);

  override fun asRawValue(): UInt {
    return rawValue
  }

  companion object {
    @JvmStatic
    fun from(rawValue: UInt): GPIOMode {
      return EnumHelper.fromRawValue(rawValue, GPIOMode::class);
    }

    /**
     * The Long is narrowed to its low 32 bits before the UInt lookup, so 0x1_0000_0003 resolves
     * like 3, OUTPUT_PUSH_PULL.
     */
    @JvmStatic
    fun from(rawValue: Long) = from(rawValue.toInt().toUInt())
  }
}
