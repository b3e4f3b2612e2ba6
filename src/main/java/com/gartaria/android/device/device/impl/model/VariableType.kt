/*
 * Describes a variable by a domain and a data kind, each an enum carrying an unsigned raw code
 * that EnumHelper maps back to a constant. Equality requires the same runtime class and matching
 * domain and data, and toString prints both by their raw codes.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

open class VariableType(var domain: Domain, var data: Data) {

  enum class Data(var rawValue: UInt): RawValuable {
    BOOLEAN(0u),
    INT8(1u),
    INT16(2u),
    INT32(3u),
    /**
     * The raw codes are not contiguous: they jump from 3 to 8, then 19, then 33. A code therefore
     * does not equal the constant's ordinal; for example, FLOAT32 has ordinal 5 but code 19.
     */
    ASCII(8u),
    FLOAT32(19u),
    UINT8(33u),
    UINT16(34u),
    UINT32(35u);

    override fun asRawValue(): UInt {
      return rawValue
    }

    companion object {
      @JvmStatic
      fun from(rawValue: Long): Data {
        return from(rawValue.toUInt())
      }

      @JvmStatic
      fun from(rawValue: UInt): Data {
        return EnumHelper.fromRawValue(rawValue, Data::class)
      }
    }

  }

  enum class Domain(var rawValue: UInt): RawValuable {
    TARGET(0u),
    GPIO(1u),
    IN_TAP_STATIC(2u),
    IN_TAP_VOLATIL(3u);

    override fun asRawValue(): UInt {
      return rawValue
    }

    companion object {
      @JvmStatic
      fun from(rawValue: Long): Domain {
        // toUInt keeps only the low 32 bits, so a negative Long such as -1 becomes 4294967295
        // before the lookup.
        return from(rawValue.toUInt())
      }

      @JvmStatic
      fun from(rawValue: UInt): Domain {
        return EnumHelper.fromRawValue(rawValue, Domain::class)
      }
    }

  }

  override fun toString(): String {
    return "VariableType[ domain: ${domain.rawValue}, data: ${data.rawValue},  ]"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as VariableType
    if (domain != other.domain) return false
    return data == other.data
  }

  companion object
}
