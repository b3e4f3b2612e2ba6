/*
 * Holds a delay and a mode for the S3P target protocol. The mode is an enum whose constants each
 * carry an unsigned raw code, and EnumHelper maps a code back to a constant. Equality requires the
 * exact same class and compares delay and mode. toString prints the mode by its raw code.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

open class TargetS3PProtocolConfiguration(
  var delay: UInt = 0u,
  var mode: Mode) {

  enum class Mode(var rawValue: UInt): RawValuable {
    EMULATION(0u),
    INDEXED(1u);

    override fun asRawValue(): UInt {
      return rawValue
    }

    companion object {
      @JvmStatic
      fun from(rawValue: Long): Mode {
        // toUInt keeps only the low 32 bits of the Long, so 4294967297 resolves the same as 1,
        // which is INDEXED.
        return from(rawValue.toUInt())
      }
      @JvmStatic
      fun from(rawValue: UInt): Mode {
        return EnumHelper.fromRawValue(rawValue, Mode::class)
      }
    }

  }

  override fun toString(): String {
    return "TargetS3PProtocolConfiguration[ delay: ${delay}, mode: ${mode.rawValue},  ]"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as TargetS3PProtocolConfiguration
    if (delay != other.delay) return false
    return mode == other.mode
  }

  companion object
}
