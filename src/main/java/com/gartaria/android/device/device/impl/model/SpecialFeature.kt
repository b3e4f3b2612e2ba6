/*
 * Maps six feature constants to the codes 0x64 through 0x69 and back: asRawValue gives a
 * constant's code, and both from overloads resolve a code through EnumHelper.fromRawValue.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

enum class SpecialFeature(var rawValue: UInt) : RawValuable {
  SWD_DIRECT_ACCESS(0x64u),
  SERIAL_ACCESS(0x65u),
  MODBUS_DIRECT_ACCESS(0x66u),
  TAPNPASS_CONTROL_ACCESS(0x67u),
  SP_CODEEXEC_ACCESS(0x68u),
  MQTT_IDS_ACCESS(0x69u);

  override fun asRawValue(): UInt {
    return rawValue
  }

  companion object {
    @JvmStatic
    fun from(rawValue: Long): SpecialFeature {
      // The Long is cut to its low 32 bits first, so 0x1_0000_0064 is looked up as 0x64u.
      return from(rawValue.toInt().toUInt())
    }

    @JvmStatic
    fun from(rawValue: UInt): SpecialFeature {
      return EnumHelper.fromRawValue(rawValue, SpecialFeature::class)
    }
  }
}
