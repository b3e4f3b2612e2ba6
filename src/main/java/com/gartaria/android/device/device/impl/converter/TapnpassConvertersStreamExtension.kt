/*
 * Converts the Tap'n'pass protocol configuration, ADP statistics and ADP control messages between
 * bit-packed stream layouts and model objects. Each reader takes fields in wire order from a
 * TapStreamReader, discarding reserved bits and bytes. Each writer mirrors it on a
 * TapStreamWriter, passing reserved gaps with forwardBits. The widths on the two sides must stay
 * equal or every later field shifts. Top-level functions call the per-section helpers in a fixed
 * order, and every writer returns its stream so calls can chain.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.AdpControlIn
import com.gartaria.android.device.device.impl.model.AdpControlOut
import com.gartaria.android.device.device.impl.model.AdpStats
import com.gartaria.android.device.device.impl.model.TapnpassProtocolConfiguration

/**
 * Kotlin evaluates named arguments in the order written, so this order is the wire order. Usb must
 * come last because its reader consumes everything up to end of stream.
 */
fun TapStreamReader.readTapnpassProtocolConfiguration(): TapnpassProtocolConfiguration = TapnpassProtocolConfiguration(
    modbus = readTapnpassProtocolConfigurationModbus(),
    serial = readTapnpassProtocolConfigurationSerial(),
    usb = readTapnpassProtocolConfigurationUsb())

/**
 * Takes 12 bits: the slave byte, 3 discarded bits, then the flag bit.
 */
fun TapStreamReader.readTapnpassProtocolConfigurationModbus(): TapnpassProtocolConfiguration.Modbus
    = TapnpassProtocolConfiguration.Modbus(
        slave = readUnsigned1(),
        // 3 reserved bits precede the flag
        offsetFirstRegister = readBits(3).run {
            readBoolean(1)
        })

/**
 * From the Modbus slave byte through hardware flow control the widths add up to 56 bits (12 + 20 +
 * 4 + 4 + 2 + 4 + 2 + 4 + 4), which is seven whole bytes.
 */
fun TapStreamReader.readTapnpassProtocolConfigurationSerial(): TapnpassProtocolConfiguration.Serial
    = TapnpassProtocolConfiguration.Serial(
        baudRate = readBits(20),
        identification = readBoolean(1),
        // the LED status bit sits between two reserved bits
        ledStatus = readBoolean(1).run {
            // Inside run, the receiver is the discarded reserved bit, and readBoolean resolves to
            // the reader, so this second bit becomes ledStatus. The also block then reads and
            // drops the third bit while keeping ledStatus.
            readBoolean(1) }.also {
            readBoolean(1) },
        physicalPort = readSerialSettingsPhysicalPort(4),
        stopBits = readSerialSettingsStopBits(2),
        bitParity = readSerialSettingsBitParity(4),
        dataBits = readSerialSettingsDataBits(2),
        handshakeDelimiter = readSerialSettingsHandshakeDelimiter(4),
        hardwareFlowControl = readSerialSettingsHardwareFlowControl(4),
        timeout = readUnsigned1())

fun TapStreamReader.readTapnpassProtocolConfigurationUsb(): TapnpassProtocolConfiguration.Usb
    = TapnpassProtocolConfiguration.Usb(buildList {
        // No alias count is stored, so 5-byte aliases (pid 2, vid 2, equ 1) are read until end of
        // stream. An empty remainder yields an empty list.
        while (!isEof()){
            this.add(readTapnpassProtocolConfigurationUsbAlias())
        }
    })

fun TapStreamReader.readTapnpassProtocolConfigurationUsbAlias(): TapnpassProtocolConfiguration.UsbAlias
    = TapnpassProtocolConfiguration.UsbAlias(
        pid = readUnsigned2(),
        vid = readUnsigned2(),
        equ = readUnsigned1())

/**
 * Sections total 68 bytes: header 8, state 4, uart 8, usb 8, current 4, com 8, battery 4, intern
 * 24.
 */
fun TapStreamReader.readAdpStats(): AdpStats
        = AdpStats(
            header = readAdpStatsHeader(),
            state = readAdpStatsState(),
            uart = readAdpStatsUart(),
            usb = readAdpStatsUsb(),
            current = readBytes(4),
            com = readAdpStatsCom(),
            battery = readBytes(4),
            intern = readAdpStatsIntern())

/**
 * Two bytes are skipped before the 3-byte version and two after the error code, giving 8 bytes.
 * The trailing also runs only after errorCode has been read.
 */
fun TapStreamReader.readAdpStatsHeader(): AdpStats.Header
    = AdpStats.Header(
        version = readBytes(2).run {
            readAdpStatsVersion()
        },
        errorCode = readUnsigned1())
        .also { readBytes(2) }

fun TapStreamReader.readAdpStatsVersion(): AdpStats.Version
        = AdpStats.Version(
            major = readUnsigned1(),
            minor = readUnsigned1(),
            patch = readUnsigned1())

/**
 * The counters, time and temperature stay raw byte arrays, so no byte order or numeric meaning is
 * applied here. The block is 24 bytes: 4 + 4 + 5 × 2 + 2 reserved + 4.
 */
fun TapStreamReader.readAdpStatsIntern(): AdpStats.Intern
        = AdpStats.Intern(
            time = readBytes(4),
            nbBoots = readBytes(4),
            nbShutdown = readBytes(2),
            nbAdpFault = readBytes(2),
            nbAdpMemFault = readBytes(2),
            nbAdpBusFault = readBytes(2),
            nbAdpUsageFault = readBytes(2).also {
                // Drops the two reserved bytes between nbAdpUsageFault and temperature.
                readBytes(2)
            },
            temperature = readBytes(4))

/**
 * The flag is the eighth bit after 7 discarded ones, and 3 reserved bytes follow, so the block is
 * 4 bytes.
 */
fun TapStreamReader.readAdpStatsState(): AdpStats.State
        = AdpStats.State(
            usbDisconnected = readBits(7).run {
                readBoolean(1) }
        ).also {
            readBytes(3)
        }

/**
 * Seven one-byte counters plus one trailing padding byte make 8 bytes.
 */
fun TapStreamReader.readAdpStatsUart(): AdpStats.Uart
        = AdpStats.Uart(
            nbPartityError = readUnsigned1(),
            nbNoiseError = readUnsigned1(),
            nbFrameError = readUnsigned1(),
            nbDmaError = readUnsigned1(),
            nbTxError = readUnsigned1(),
            nbRxError = readUnsigned1(),
            nbOverRun = readUnsigned1())
        .also { readUnsigned1() }

/**
 * Six one-byte counters plus two padding bytes make 8 bytes.
 */
fun TapStreamReader.readAdpStatsUsb(): AdpStats.Usb
        = AdpStats.Usb(
            nbFail = readUnsigned1(),
            nbTimeout = readUnsigned1(),
            nbError = readUnsigned1(),
            nbUnknownClass = readUnsigned1(),
            nbDisconnect = readUnsigned1(),
            nbOff = readUnsigned1()
        ).also {
            readBytes(2)
        }

fun TapStreamReader.readAdpStatsCom(): AdpStats.Com
        = AdpStats.Com(
            txBufferOverRun = readUnsigned1(),
            rxBufferOverRun = readUnsigned1(),
            nbErrorSettings = readUnsigned1().also {
                // Discards the padding byte so that nbComAdp starts at offset 4 of this 8-byte
                // block.
                readUnsigned1()
            },
            nbComAdp = readBytes(4))

/**
 * Command is read as a 16-bit field, overriding the 8-bit default, and param adds 2 bytes, so the
 * message is 4 bytes.
 */
fun TapStreamReader.readAdpControlIn(): AdpControlIn
    = AdpControlIn(
        command = readAdpControlInCommand(16),
        param = readUnsigned2())

/**
 * The bits are widened to UInt and mapped through Command.from. Both callers here pass 16.
 */
fun TapStreamReader.readAdpControlInCommand(bitSize: Int = 8): AdpControlIn.Command
    = AdpControlIn.Command.from(readBitsInt(bitSize).toUInt())

/**
 * Same 4-byte layout as AdpControlIn, with a 16-bit result code.
 */
fun TapStreamReader.readAdpControlOut(): AdpControlOut
        = AdpControlOut(
            resultCode = readAdpControlOutResultCode(16),
            param = readUnsigned2())

fun TapStreamReader.readAdpControlOutResultCode(bitSize: Int = 8): AdpControlOut.ResultCode
        = AdpControlOut.ResultCode.from(readBitsInt(bitSize).toUInt())

/**
 * The order must match readTapnpassProtocolConfiguration, with usb last, since its reader stops
 * only at end of stream.
 */
fun TapStreamWriter.writeTapnpassProtocolConfiguration(model: TapnpassProtocolConfiguration) = this.apply {
    val stream = this
    val config = model
    stream.writeTapnpassProtocolConfigurationModbus(config.modbus)
    stream.writeTapnpassProtocolConfigurationSerial(config.serial)
    stream.writeTapnpassProtocolConfigurationUsb(config.usb)
}

fun TapStreamWriter.writeTapnpassProtocolConfigurationModbus(model: TapnpassProtocolConfiguration.Modbus) = this.apply {
    val stream = this
    val modbus = model
    stream.writeUnsigned1(modbus.slave)
    // Covers the 3 reserved bits the reader drops, so the flag lands in the same position.
    stream.forwardBits(3)
    stream.writeBoolean(modbus.offsetFirstRegister,1)
}

fun TapStreamWriter.writeTapnpassProtocolConfigurationSerial(model: TapnpassProtocolConfiguration.Serial) = this.apply {
    val stream = this
    val serial = model
    stream.writeBits(serial.baudRate, 20)
    stream.writeBoolean(serial.identification, 1)
    // The two single-bit forwards bracket ledStatus exactly as the reader discards the bits around
    // it.
    stream.forwardBits(1)
    stream.writeBoolean(serial.ledStatus, 1)
    stream.forwardBits(1)
    stream.writeSerialSettingsPhysicalPort(serial.physicalPort, 4)
    stream.writeSerialSettingsStopBits(serial.stopBits, 2)
    stream.writeSerialSettingsBitParity(serial.bitParity, 4)
    stream.writeSerialSettingsDataBits(serial.dataBits, 2)
    stream.writeSerialSettingsHandshakeDelimiter(serial.handshakeDelimiter, 4)
    stream.writeSerialSettingsHardwareFlowControl(serial.hardwareFlowControl, 4)
    stream.writeUnsigned1(serial.timeout)
}

fun TapStreamWriter.writeTapnpassProtocolConfigurationUsb(model: TapnpassProtocolConfiguration.Usb) = this.apply {
    val stream = this
    val usb = model
    // Aliases are written back to back with no count or terminator, so nothing may be written
    // after this block.
    for (item in usb.aliases) stream.writeTapnpassProtocolConfigurationUsbAlias(item)
}

fun TapStreamWriter.writeTapnpassProtocolConfigurationUsbAlias(model: TapnpassProtocolConfiguration.UsbAlias) = this.apply {
    val stream = this
    val alias = model
    stream.writeUnsigned2(alias.pid)
    stream.writeUnsigned2(alias.vid)
    stream.writeUnsigned1(alias.equ)
}

/**
 * Same section order as readAdpStats, giving the same 68-byte layout.
 */
fun TapStreamWriter.writeAdpStats(model: AdpStats) = this.apply {
    val stream = this
    val adpStats = model
    stream.writeAdpStatsHeader(adpStats.header)
    stream.writeAdpStatsState(adpStats.state)
    stream.writeAdpStatsUart(adpStats.uart)
    stream.writeAdpStatsUsb(adpStats.usb)
    stream.writeBytes(adpStats.current, 4)
    stream.writeAdpStatsCom(adpStats.com)
    stream.writeBytes(adpStats.battery, 4)
    stream.writeAdpStatsIntern(adpStats.intern)
}

fun TapStreamWriter.writeAdpStatsHeader(model: AdpStats.Header) = this.apply {
    val stream = this
    val header = model
    // The 16-bit forwards before the version and after the error code match the two 2-byte gaps
    // the reader skips.
    stream.forwardBits(16)
    stream.writeAdpStatsVersion(header.version)
    stream.writeUnsigned1(header.errorCode)
    stream.forwardBits(16)
}

fun TapStreamWriter.writeAdpStatsVersion(model: AdpStats.Version) = this.apply {
    val stream = this
    val version = model
    stream.writeUnsigned1(version.major)
    stream.writeUnsigned1(version.minor)
    stream.writeUnsigned1(version.patch)
}

fun TapStreamWriter.writeAdpStatsIntern(model: AdpStats.Intern) = this.apply {
    val stream = this
    val intern = model
    stream.writeBytes(intern.time, 4)
    stream.writeBytes(intern.nbBoots, 4)
    stream.writeBytes(intern.nbShutdown, 2)
    stream.writeBytes(intern.nbAdpFault, 2)
    stream.writeBytes(intern.nbAdpMemFault, 2)
    stream.writeBytes(intern.nbAdpBusFault, 2)
    stream.writeBytes(intern.nbAdpUsageFault, 2)
    // Matches the two reserved bytes the reader drops before temperature.
    stream.forwardBits(16)
    stream.writeBytes(intern.temperature, 4)
}

fun TapStreamWriter.writeAdpStatsState(model: AdpStats.State) = this.apply {
    val stream = this
    val state = model
    // Writes 7 + 1 + 24 = 32 bits, the same 4 bytes readAdpStatsState consumes.
    stream.forwardBits(7)
    stream.writeBoolean(state.usbDisconnected, 1)
    stream.forwardBits(24)
}

fun TapStreamWriter.writeAdpStatsUart(model: AdpStats.Uart) = this.apply {
    val stream = this
    val uart = model
    stream.writeUnsigned1(uart.nbPartityError)
    stream.writeUnsigned1(uart.nbNoiseError)
    stream.writeUnsigned1(uart.nbFrameError)
    stream.writeUnsigned1(uart.nbDmaError)
    stream.writeUnsigned1(uart.nbTxError)
    stream.writeUnsigned1(uart.nbRxError)
    stream.writeUnsigned1(uart.nbOverRun)
    // Trailing padding byte that completes the 8-byte UART block.
    stream.forwardBits(8)
}

fun TapStreamWriter.writeAdpStatsUsb(model: AdpStats.Usb) = this.apply {
    val stream = this
    val usb = model
    stream.writeUnsigned1(usb.nbFail)
    stream.writeUnsigned1(usb.nbTimeout)
    stream.writeUnsigned1(usb.nbError)
    stream.writeUnsigned1(usb.nbUnknownClass)
    stream.writeUnsigned1(usb.nbDisconnect)
    stream.writeUnsigned1(usb.nbOff)
    // Two padding bytes that complete the 8-byte USB block.
    stream.forwardBits(16)
}

fun TapStreamWriter.writeAdpStatsCom(model: AdpStats.Com) = this.apply {
    val stream = this
    val com = model
    stream.writeUnsigned1(com.txBufferOverRun)
    stream.writeUnsigned1(com.rxBufferOverRun)
    stream.writeUnsigned1(com.nbErrorSettings)
    // Padding byte that keeps nbComAdp at offset 4, as on the reader side.
    stream.forwardBits(8)
    stream.writeBytes(com.nbComAdp, 4)
}

fun TapStreamWriter.writeAdpControlIn(model: AdpControlIn) = this.apply {
    val stream = this
    val controlIn = model
    // The 16-bit width must equal the one readAdpControlIn uses.
    stream.writeAdpControlInCommand(controlIn.command, 16)
    stream.writeUnsigned2(controlIn.param)
}

fun TapStreamWriter.writeAdpControlInCommand(model: AdpControlIn.Command, bitSize: Int = 8) = this.apply {
    // Writes rawValue in bitSize bits. The 8-bit default matches readAdpControlInCommand's
    // default.
    writeBits(model.rawValue, bitSize)
}

fun TapStreamWriter.writeAdpControlOut(model: AdpControlOut) = this.apply {
    val stream = this
    val controlOut = model
    // The 16-bit width must equal the one readAdpControlOut uses.
    stream.writeAdpControlOutResultCode(controlOut.resultCode, 16)
    stream.writeUnsigned2(controlOut.param)
}

fun TapStreamWriter.writeAdpControlOutResultCode(model: AdpControlOut.ResultCode, bitSize: Int = 8) = this.apply {
    writeBits(model.rawValue, bitSize)
}
