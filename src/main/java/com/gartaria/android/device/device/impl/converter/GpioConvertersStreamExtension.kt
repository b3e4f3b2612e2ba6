/*
 * Reads and writes a GPIOMode as its raw value in a chosen bit width, eight by default, for use
 * inside packed bit fields.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.GPIOMode

fun TapStreamReader.readGPIOMode(bitSize: Int = 8): GPIOMode {
    return GPIOMode.from(this.readBitsInt(bitSize).toUInt())
}

fun TapStreamWriter.writeGPIOMode(model: GPIOMode,bitSize: Int = 8): TapStreamWriter {
    this.writeBits(model.rawValue,bitSize)
    return this
}
