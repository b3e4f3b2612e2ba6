/*
 * Reads and writes an AvailablePowerSource as its raw value in a chosen number of bits. The width
 * defaults to eight so the value can sit inside a packed bit field.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.AvailablePowerSource

fun TapStreamReader.readAvailablePowerSource(bitSize: Int = 8): AvailablePowerSource {
    return AvailablePowerSource.from(this.readBitsInt(bitSize).toUInt())
}

fun TapStreamWriter.writeAvailablePowerSource(model: AvailablePowerSource,bitSize: Int = 8): TapStreamWriter {
    this.writeBits(model.rawValue,bitSize)
    return this
}
