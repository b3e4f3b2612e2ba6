/*
 * Holds a single State, whose five constants map to the codes 0x0 through 0x4. Two instances are
 * equal only when they have the same runtime class and hold the same State constant, and toString
 * shows that state as its raw number.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

open class SinglePacketStoreInfo(
  var state: State
) {
  override fun toString(): String {
    return "SinglePacketStoreInfo[ state: ${state.rawValue},  ]"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as SinglePacketStoreInfo

    return state == other.state
  }

  enum class State(var rawValue: UInt) : RawValuable {
    UNAVAILABLE(0x0u),
    EMPTY(0x1u),
    USED(0x2u),
    FULL(0x3u),
    ERROR(0x4u);

    override fun asRawValue(): UInt {
      return rawValue
    }

    companion object {
      @JvmStatic
      fun from(rawValue: Long): State {
        // The Long is truncated to its low 32 bits before the UInt lookup, so -1 becomes
        // 0xFFFFFFFFu.
        return from(rawValue.toInt().toUInt())
      }

      @JvmStatic
      fun from(rawValue: UInt): State {
        return EnumHelper.fromRawValue(rawValue, State::class)
      }
    }
  }

  companion object
}
