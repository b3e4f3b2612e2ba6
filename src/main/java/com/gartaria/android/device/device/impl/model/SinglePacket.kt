/*
 * Models one packet as mutable fields: a send time plus a nested Header and Payload, with
 * PacketType mapping the header's message type to a numeric code. Equality is structural and
 * nests, because SinglePacket compares its Header and Payload through their own equals, and
 * Payload compares its byte arrays by content rather than by reference. Each toString prints enum
 * fields as raw numbers and byte arrays through hexstr.
 */
package com.gartaria.android.device.device.impl.model

import com.gartaria.android.communication.client.impl.converter.EnumHelper
import com.gartaria.android.communication.client.impl.converter.body.RawValuable
import com.gartaria.android.core.hexstr

open class SinglePacket(
  var sendTime: UInt = 0u,
  var header: Header,
  var payload: Payload
) {
  override fun toString(): String {
    return "SinglePacket[ sendTime: ${sendTime}, header: ${header}, payload: ${payload},  ]"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing runtime classes instead of using an is check means an instance of a subclass of
    // this open class never equals a plain SinglePacket, even when every field is identical.
    if (javaClass != other?.javaClass) return false

    other as SinglePacket

    if (sendTime != other.sendTime) return false
    // Delegates to Header.equals and Payload.equals, so two packets match only when every nested
    // field matches too.
    if (header != other.header) return false
    if (payload != other.payload) return false
    return true
  }

  open class Header(
    var packetLength: UInt = 0u,
    var packetId: UInt = 0u,
    var configVersion: UInt = 0u,
    var messageType: PacketType,
    var isExtended: Boolean = false,
    var encryption: Boolean = false,
    var ack: Boolean = false,
    var senderId: UInt = 0u,
    var salt: UInt = 0u
  ) {
    override fun toString(): String {
      // messageType is printed as its raw number, so COMMAND shows as 2 rather than by name.
      return "Header[ packetLength: ${packetLength}, packetId: ${packetId}, configVersion: ${configVersion}, messageType: ${messageType.rawValue}, isExtended: ${isExtended}, encryption: ${encryption}, ack: ${ack}, senderId: ${senderId}, salt: ${salt},  ]"
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false

      other as Header

      if (packetLength != other.packetLength) return false
      if (packetId != other.packetId) return false
      if (configVersion != other.configVersion) return false
      if (messageType != other.messageType) return false
      if (isExtended != other.isExtended) return false
      if (encryption != other.encryption) return false
      if (ack != other.ack) return false
      if (senderId != other.senderId) return false
      if (salt != other.salt) return false
      return true
    }

    companion object
  }

  open class Payload(
    var logTime: UInt = 0u,
    var dataSize: UInt = 0u,
    var data: ByteArray,
    var padding: ByteArray,
    var crc: UInt = 0u
  ) {
    override fun toString(): String {
      return "Payload[ logTime: ${logTime}, dataSize: ${dataSize}, data: ${data?.hexstr}, padding: ${padding?.hexstr}, crc: ${crc},  ]"
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false

      other as Payload

      if (logTime != other.logTime) return false
      if (dataSize != other.dataSize) return false
      if (data != null) {
        if (other.data == null) return false
        // contentEquals compares the bytes, so two distinct arrays holding the same bytes count as
        // equal; a plain != would compare references.
        if (!data.contentEquals(other.data)) return false
      } else if (other.data != null) return false
      if (padding != null) {
        if (other.padding == null) return false
        if (!padding.contentEquals(other.padding)) return false
      } else if (other.padding != null) return false
      if (crc != other.crc) return false
      return true
    }

    companion object
  }

  /**
   * Each constant carries its wire code in rawValue, and asRawValue and the from overloads convert
   * in both directions.
   */
  enum class PacketType(var rawValue: UInt) : RawValuable {
    DATA_LOG(1u),
    COMMAND(2u),
    CODE_EXEC(3u),
    CONF_UPDATE(4u),
    SECURITY_TOKEN(5u),
    TARGET_FW_UPDATE(6u),
    MASK(7u);

    override fun asRawValue(): UInt {
      return rawValue
    }

    companion object {
      @JvmStatic
      fun from(rawValue: Long): PacketType {
        // Only the low 32 bits of the Long survive: 0x1_0000_0002 is looked up as 2u, and -1
        // becomes 0xFFFFFFFFu.
        return from(rawValue.toInt().toUInt())
      }

      @JvmStatic
      fun from(rawValue: UInt): PacketType {
        // Resolving the code to a PacketType constant is left to EnumHelper.fromRawValue.
        return EnumHelper.fromRawValue(rawValue, PacketType::class)
      }
    }
  }

  companion object
}
