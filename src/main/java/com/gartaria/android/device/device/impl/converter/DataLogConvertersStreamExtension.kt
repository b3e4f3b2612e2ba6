/*
 * Reads and writes a DataLogOption as 16 packed bits. The layout is six skipped bits, the security
 * and qos flags, five skipped bits, then logOnChange, rollingMode and autorun at one bit each. The
 * writer follows the reader's exact order, so both must change together.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.DataLogOption

fun TapStreamReader.readDataLogOption(): DataLogOption {
    readBits(6) // Bit_6
    val security = readBoolean(1)
    val qos = readBoolean(1)
    readBits(5) // Bit_5
    val logOnChange = readBoolean(1)
    val rollingMode = readBoolean(1)
    val autorun = readBoolean(1)

    return DataLogOption(
        security,
        qos,
        logOnChange,
        rollingMode,
        autorun
    )
}

fun TapStreamWriter.writeDataLogOption(model: DataLogOption): TapStreamWriter {
    // Skips the six bits the reader ignores, so each flag lands where readDataLogOption looks for
    // it.
    forwardBits(6)
    writeBoolean(model.security, 1)  // Write model.security value
    writeBoolean(model.qos, 1)  // Write model.qos value
    forwardBits(5)
    writeBoolean(model.logOnChange, 1)  // Write model.logOnChange value
    writeBoolean(model.rollingMode, 1)  // Write model.rollingMode value
    writeBoolean(model.autorun, 1)  // Write model.autorun value

    return this
}
