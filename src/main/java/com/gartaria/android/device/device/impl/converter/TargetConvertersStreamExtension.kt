/*
 * Converts the device's target-related models to and from a bit-packed binary layout, with one
 * read extension on TapStreamReader and one write extension on TapStreamWriter for each model.
 * Composite models are built by calling the smaller converters in a fixed field order. Each writer
 * mirrors its reader step for step, so the two must be changed together or every later field
 * shifts. Bits with no model field are consumed with readBits or readBoolean on the read side and
 * stepped over with forwardBits on the write side. Writers return the same writer so calls can be
 * chained.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.MemoryInfo
import com.gartaria.android.device.device.impl.model.MemoryWriteInfo
import com.gartaria.android.device.device.impl.model.ModbusOptions
import com.gartaria.android.device.device.impl.model.ModbusWriteOptions
import com.gartaria.android.device.device.impl.model.SerialSettings
import com.gartaria.android.device.device.impl.model.TargetComStats
import com.gartaria.android.device.device.impl.model.TargetCoreType
import com.gartaria.android.device.device.impl.model.TargetS3PProtocolConfiguration
import com.gartaria.android.device.device.impl.model.TargetSerialModbusProtocolConfiguration

/**
 * Enum readers share one pattern: read bitSize bits as an Int, widen it to UInt and let the enum's
 * from map the raw value. A 4-bit field yields 0 to 15, so from only sees that range. Callers
 * inside this file pass the width their layout uses rather than relying on the default of 8.
 */
internal fun TapStreamReader.readTargetCoreType(bitSize: Int = 8): TargetCoreType {
    return TargetCoreType.from(readBitsInt(bitSize).toUInt() )
}
/**
 * The failure count is read before the success count, and writeTargetComStats keeps the same
 * order.
 */
internal fun TapStreamReader.readTargetComStats(): TargetComStats {
    val nbFailCom = readUnsigned4()
    val nbSuccessfulCom = readUnsigned4()
    return TargetComStats(
        nbFailCom = nbFailCom, 
        nbSuccessfulCom = nbSuccessfulCom
    )
}
/**
 * The Modbus block comes before the serial block in the stream, and the writer uses the same
 * order.
 */
internal fun TapStreamReader.readTargetSerialModbusProtocolConfiguration(): TargetSerialModbusProtocolConfiguration {
    val modbus = readTargetSerialModbusProtocolConfigurationModbus()
    val serial = readTargetSerialModbusProtocolConfigurationSerial()
    return TargetSerialModbusProtocolConfiguration(
        modbus = modbus, 
        serial = serial
    )
}
internal fun TapStreamReader.readTargetSerialModbusProtocolConfigurationModbus(): TargetSerialModbusProtocolConfiguration.Modbus {
    val slave = readUnsigned1()
    // bits not mapped to the model
    readBits(3)
    // The 3 discarded bits plus this 1-bit flag take 4 bits after the slave number, matching
    // forwardBits(3) then writeBoolean(..., 1) in the writer.
    val offsetFirstRegister = readBoolean(1)
    return TargetSerialModbusProtocolConfiguration.Modbus(
        slave = slave, 
        offsetFirstRegister = offsetFirstRegister
    )
}
internal fun TapStreamReader.readTargetSerialModbusProtocolConfigurationSerial(): TargetSerialModbusProtocolConfiguration.Serial {
    // The baud rate occupies 20 bits, so values up to 1,048,575 fit; 115200, for example, needs 17
    // bits.
    val baudRate = readBits(20)
    // bits not mapped to the model
    readBoolean(1)
    // Four single bits are read and dropped in total, mirrored by four forwardBits(1) calls in the
    // writer.
    readBoolean(1)
    readBoolean(1)
    readBoolean(1)
    // The six enum fields take 4+2+4+2+4+4 = 20 bits, and their order and widths must match
    // writeTargetSerialModbusProtocolConfigurationSerial.
    val physicalPort = readSerialSettingsPhysicalPort(4)
    val stopBits = readSerialSettingsStopBits(2)
    val bitParity = readSerialSettingsBitParity(4)
    val dataBits = readSerialSettingsDataBits(2)
    val handshakeDelimiter = readSerialSettingsHandshakeDelimiter(4)
    val hardwareFlowControl = readSerialSettingsHardwareFlowControl(4)
    val timeout = readUnsigned1()
    return TargetSerialModbusProtocolConfiguration.Serial(
        baudRate = baudRate, 
        physicalPort = physicalPort, 
        stopBits = stopBits, 
        bitParity = bitParity, 
        dataBits = dataBits, 
        handshakeDelimiter = handshakeDelimiter, 
        hardwareFlowControl = hardwareFlowControl, 
        timeout = timeout
    )
}
internal fun TapStreamReader.readTargetS3PProtocolConfiguration(): TargetS3PProtocolConfiguration {
    val delay = readUnsigned1()
    // The mode is read with an explicit 8-bit width after the delay, the same width the writer
    // passes.
    val mode = readTargetS3PProtocolConfigurationMode(8)
    return TargetS3PProtocolConfiguration(
        delay = delay, 
        mode = mode
    )
}
internal fun TapStreamReader.readTargetS3PProtocolConfigurationMode(bitSize: Int = 8): TargetS3PProtocolConfiguration.Mode {
    return TargetS3PProtocolConfiguration.Mode.from(readBitsInt(bitSize).toUInt() )
}
internal fun TapStreamReader.readModbusWriteOptions(): ModbusWriteOptions {
    val options = readModbusOptions()
    // The payload bytes follow the options header, and writeModbusWriteOptions emits writeBytes in
    // the same position.
    val data = readBytes()
    return ModbusWriteOptions(
        options = options, 
        data = data
    )
}
internal fun TapStreamReader.readModbusOptions(): ModbusOptions {
    // bits not mapped to the model
    readBits(5)
    // The 5 skipped bits plus the 3-bit object type make 8 bits, so raw object type values range
    // from 0 to 7.
    val objectType = readModbusOptionsObjectType(3)
    val slave = readUnsigned1()
    val address = readUnsigned2()
    val length = readUnsigned4()
    // The format is read with an 8-bit width, as in readMemoryInfo and the matching writers.
    val format = readVariableFormat(8)
    return ModbusOptions(
        objectType = objectType, 
        slave = slave, 
        address = address, 
        length = length, 
        format = format
    )
}
internal fun TapStreamReader.readModbusOptionsObjectType(bitSize: Int = 8): ModbusOptions.ObjectType {
    return ModbusOptions.ObjectType.from(readBitsInt(bitSize).toUInt() )
}
/**
 * The address and length are each read with readUnsigned4 before the format, the same field order
 * writeMemoryInfo uses.
 */
internal fun TapStreamReader.readMemoryInfo(): MemoryInfo {
    val address = readUnsigned4()
    val length = readUnsigned4()
    val format = readVariableFormat(8)
    return MemoryInfo(
        address = address, 
        length = length, 
        format = format
    )
}
internal fun TapStreamReader.readMemoryWriteInfo(): MemoryWriteInfo {
    val info = readMemoryInfo()
    // The data is read after the memory info header, mirroring writeMemoryWriteInfo.
    val data = readBytes()
    return MemoryWriteInfo(
        info = info, 
        data = data
    )
}
/**
 * Builds a SerialSettings without consuming any bits, and writeSerialSettings likewise writes
 * nothing, so the pair stays symmetric.
 */
internal fun TapStreamReader.readSerialSettings(): SerialSettings {
    return SerialSettings()
}
internal fun TapStreamReader.readSerialSettingsBitParity(bitSize: Int = 8): SerialSettings.BitParity {
    return SerialSettings.BitParity.from(readBitsInt(bitSize).toUInt() )
}
internal fun TapStreamReader.readSerialSettingsHardwareFlowControl(bitSize: Int = 8): SerialSettings.HardwareFlowControl {
    return SerialSettings.HardwareFlowControl.from(readBitsInt(bitSize).toUInt() )
}
internal fun TapStreamReader.readSerialSettingsStopBits(bitSize: Int = 8): SerialSettings.StopBits {
    return SerialSettings.StopBits.from(readBitsInt(bitSize).toUInt() )
}
internal fun TapStreamReader.readSerialSettingsPhysicalPort(bitSize: Int = 8): SerialSettings.PhysicalPort {
    return SerialSettings.PhysicalPort.from(readBitsInt(bitSize).toUInt() )
}
internal fun TapStreamReader.readSerialSettingsHandshakeDelimiter(bitSize: Int = 8): SerialSettings.HandshakeDelimiter {
    return SerialSettings.HandshakeDelimiter.from(readBitsInt(bitSize).toUInt() )
}
internal fun TapStreamReader.readSerialSettingsDataBits(bitSize: Int = 8): SerialSettings.DataBits {
    return SerialSettings.DataBits.from(readBitsInt(bitSize).toUInt() )
}

/**
 * Enum writers emit rawValue in bitSize bits. Callers must pass the same width as the matching
 * reader or the later fields misalign.
 */
internal fun TapStreamWriter.writeTargetCoreType(model: TargetCoreType, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
internal fun TapStreamWriter.writeTargetComStats(model: TargetComStats): TapStreamWriter {
    writeUnsigned4(model.nbFailCom)
    writeUnsigned4(model.nbSuccessfulCom)
    return this
}
internal fun TapStreamWriter.writeTargetSerialModbusProtocolConfiguration(model: TargetSerialModbusProtocolConfiguration): TapStreamWriter {
    writeTargetSerialModbusProtocolConfigurationModbus(model.modbus)
    writeTargetSerialModbusProtocolConfigurationSerial(model.serial)
    return this
}
internal fun TapStreamWriter.writeTargetSerialModbusProtocolConfigurationModbus(model: TargetSerialModbusProtocolConfiguration.Modbus): TapStreamWriter {
    writeUnsigned1(model.slave)
    // Skips 3 bits where the reader discards them, which keeps offsetFirstRegister at the same bit
    // position on both sides.
    forwardBits(3)
    writeBoolean(model.offsetFirstRegister,1)
    return this
}
internal fun TapStreamWriter.writeTargetSerialModbusProtocolConfigurationSerial(model: TargetSerialModbusProtocolConfiguration.Serial): TapStreamWriter {
    // The 20-bit baud rate and the four forwarded bits below mirror the reader's 20-bit field and
    // its four discarded booleans.
    writeBits(model.baudRate, 20)
    forwardBits(1)
    forwardBits(1)
    forwardBits(1)
    forwardBits(1)
    // The widths 4, 2, 4, 2, 4 and 4 must equal those used in
    // readTargetSerialModbusProtocolConfigurationSerial.
    writeSerialSettingsPhysicalPort(model.physicalPort, 4)
    writeSerialSettingsStopBits(model.stopBits, 2)
    writeSerialSettingsBitParity(model.bitParity, 4)
    writeSerialSettingsDataBits(model.dataBits, 2)
    writeSerialSettingsHandshakeDelimiter(model.handshakeDelimiter, 4)
    writeSerialSettingsHardwareFlowControl(model.hardwareFlowControl, 4)
    writeUnsigned1(model.timeout)
    return this
}
internal fun TapStreamWriter.writeTargetS3PProtocolConfiguration(model: TargetS3PProtocolConfiguration): TapStreamWriter {
    writeUnsigned1(model.delay)
    // The mode is written after the delay with an 8-bit width, the same as
    // readTargetS3PProtocolConfiguration.
    writeTargetS3PProtocolConfigurationMode(model.mode, 8)
    return this
}
internal fun TapStreamWriter.writeTargetS3PProtocolConfigurationMode(model: TargetS3PProtocolConfiguration.Mode, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
internal fun TapStreamWriter.writeModbusWriteOptions(model: ModbusWriteOptions): TapStreamWriter {
    writeModbusOptions(model.options)
    writeBytes(model.data)
    return this
}
internal fun TapStreamWriter.writeModbusOptions(model: ModbusOptions): TapStreamWriter {
    // Skips five bits ahead of the 3-bit object type, mirroring readBits(5) in readModbusOptions.
    forwardBits(5)
    writeModbusOptionsObjectType(model.objectType, 3)
    writeUnsigned1(model.slave)
    writeUnsigned2(model.address)
    writeUnsigned4(model.length)
    // The format uses 8 bits here and in writeMemoryInfo, matching readVariableFormat(8) on the
    // read side.
    writeVariableFormat(model.format, 8)
    return this
}
internal fun TapStreamWriter.writeModbusOptionsObjectType(model: ModbusOptions.ObjectType, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
internal fun TapStreamWriter.writeMemoryInfo(model: MemoryInfo): TapStreamWriter {
    writeUnsigned4(model.address)
    writeUnsigned4(model.length)
    writeVariableFormat(model.format, 8)
    return this
}
internal fun TapStreamWriter.writeMemoryWriteInfo(model: MemoryWriteInfo): TapStreamWriter {
    writeMemoryInfo(model.info)
    // The data is written after the info header, the same order readMemoryWriteInfo expects.
    writeBytes(model.data)
    return this
}
/**
 * Writes nothing and returns the writer unchanged, matching readSerialSettings, which reads
 * nothing.
 */
internal fun TapStreamWriter.writeSerialSettings(model: SerialSettings): TapStreamWriter {
    return this
}
/**
 * Like the other enum writers, this writes rawValue in bitSize bits and returns the writer for
 * chaining. Its width must match the corresponding reader call.
 */
internal fun TapStreamWriter.writeSerialSettingsBitParity(model: SerialSettings.BitParity, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
internal fun TapStreamWriter.writeSerialSettingsHardwareFlowControl(model: SerialSettings.HardwareFlowControl, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
internal fun TapStreamWriter.writeSerialSettingsStopBits(model: SerialSettings.StopBits, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
internal fun TapStreamWriter.writeSerialSettingsPhysicalPort(model: SerialSettings.PhysicalPort, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
internal fun TapStreamWriter.writeSerialSettingsHandshakeDelimiter(model: SerialSettings.HandshakeDelimiter, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
internal fun TapStreamWriter.writeSerialSettingsDataBits(model: SerialSettings.DataBits, bitSize: Int = 8): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
