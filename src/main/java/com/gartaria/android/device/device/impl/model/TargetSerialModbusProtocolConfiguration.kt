/*
 * Combines the Modbus slave settings and the serial line settings into one target configuration,
 * each held as its own open class with mutable fields. Equality works in layers: the outer equals
 * compares modbus and serial with ==, which calls the nested equals, and those compare each field
 * in turn. toString nests the same way, and the serial enums are printed by their raw codes.
 */
package com.gartaria.android.device.device.impl.model

open class TargetSerialModbusProtocolConfiguration(
  var modbus: Modbus,
  var serial: Serial
) {
  open class Modbus(
    var slave: UInt = 0u,
    var offsetFirstRegister: Boolean = false) {

    override fun toString(): String {
      return "Modbus[ slave: ${slave}, offsetFirstRegister: ${offsetFirstRegister},  ]"
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      // Comparing runtime classes rather than using an is-check means a subclass instance is never
      // equal to a base instance, even when every field matches.
      if (javaClass != other?.javaClass) return false
      other as Modbus
      if (slave != other.slave) return false
      return offsetFirstRegister == other.offsetFirstRegister
    }

    companion object
  }

  open class Serial(
    var baudRate: UInt = 0u,
    var physicalPort: SerialSettings.PhysicalPort,
    var stopBits: SerialSettings.StopBits,
    var bitParity: SerialSettings.BitParity,
    var dataBits: SerialSettings.DataBits,
    var handshakeDelimiter: SerialSettings.HandshakeDelimiter,
    var hardwareFlowControl: SerialSettings.HardwareFlowControl,
    var timeout: UInt = 0u) {

    override fun toString(): String {
      // Each enum field is printed as its rawValue, so the string shows numeric codes rather than
      // constant names.
      return "Serial[ baudRate: ${baudRate}, physicalPort: ${physicalPort.rawValue}, stopBits: ${stopBits.rawValue}, bitParity: ${bitParity.rawValue}, dataBits: ${dataBits.rawValue}, handshakeDelimiter: ${handshakeDelimiter.rawValue}, hardwareFlowControl: ${hardwareFlowControl.rawValue}, timeout: ${timeout},  ]"
    }

    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (javaClass != other?.javaClass) return false
      other as Serial
      if (baudRate != other.baudRate) return false
      if (physicalPort != other.physicalPort) return false
      if (stopBits != other.stopBits) return false
      if (bitParity != other.bitParity) return false
      if (dataBits != other.dataBits) return false
      if (handshakeDelimiter != other.handshakeDelimiter) return false
      if (hardwareFlowControl != other.hardwareFlowControl) return false
      return timeout == other.timeout
    }

    companion object
  }

  override fun toString(): String {
    return "TargetSerialModbusProtocolConfiguration[ modbus: ${modbus}, serial: ${serial},  ]"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false
    other as TargetSerialModbusProtocolConfiguration
    // Every field is a var, so two configurations that are equal now can stop being equal after
    // either one is changed.
    if (modbus != other.modbus) return false
    return serial == other.serial
  }

  companion object
}
