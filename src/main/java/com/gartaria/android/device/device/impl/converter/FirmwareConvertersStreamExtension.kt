/*
 * Encodes firmware data in two ways. FirmwareState is written as its raw value in a chosen bit
 * width, eight by default. CrcCheckBody is written as three consecutive unsigned 4-byte fields,
 * address, size and crc, for 12 bytes in all. The reader and writer use the same field order, so
 * they must change together.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.CrcCheckBody
import com.gartaria.android.device.device.impl.model.FirmwareState

fun TapStreamReader.readFirmwareState(bitSize: Int = 8): FirmwareState {
    return FirmwareState.from(this.readBitsInt(bitSize).toUInt())
}

/**
 * Consumes exactly 12 bytes; the byte order comes from TapStreamReader.readUnsigned4.
 */
fun TapStreamReader.readCrcCheckBody(): CrcCheckBody {
    val address = this.readUnsigned4()
    val size = this.readUnsigned4()
    val crc = this.readUnsigned4()

    return CrcCheckBody(
        address,
        size,
        crc
    )
}

fun TapStreamWriter.writeFirmwareState(model: FirmwareState,bitSize: Int = 8): TapStreamWriter {
    this.writeBits(model.rawValue,bitSize)
    return this
}

fun TapStreamWriter.writeCrcCheckBody(model: CrcCheckBody): TapStreamWriter {
    this.writeUnsigned4(model.address)  // Write model.address value
    this.writeUnsigned4(model.size)  // Write model.size value
    this.writeUnsigned4(model.crc)  // Write model.crc value

    return this
}
