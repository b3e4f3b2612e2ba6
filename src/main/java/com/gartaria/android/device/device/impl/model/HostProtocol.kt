/*
 * Host transport protocols, each holding one bit from 0x0001 to 0x0400 with 0x0080 absent,
 * converted to raw values and resolved back through EnumHelper.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable

enum class HostProtocol(var rawValue: UInt): RawValuable {
  NFC(0x0001u),
  BLUETOOTH(0x0002u),
  GSM(0x0004u),
  USB_RLINK(0x0008u),
  USB_CMISIS_DAP(0x0010u),
  WIFI(0x0020u),
  BLE(0x0040u),
  UART(0x0100u),
  MQTT(0x0200u),
  WEBSOCKET(0x0400u);

  override fun asRawValue(): UInt {
    return rawValue
  }

  companion object {
    @JvmStatic
    fun from(rawValue: UInt): HostProtocol {
      return EnumHelper.fromRawValue(rawValue, HostProtocol::class);
    }

    /**
     * The Long keeps only its low 32 bits, so 0x1_0000_0040 resolves like 0x40, BLE.
     */
    @JvmStatic
    fun from(rawValue: Long) = from(rawValue.toInt().toUInt())
  }
}
