/*
 * Defines the LoraConfig layout as five booleans, each read and written with argument 1, in the
 * order classA, classB, classC, dataLoggingEnabled, singlePacketEnabled.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.LoraConfig

fun TapStreamReader.readLoraConfig():LoraConfig {
        // Arguments are positional, so the read order must match both the LoraConfig constructor
        // order and the write order below.
        return LoraConfig(
         readBoolean(1),
         readBoolean(1),
         readBoolean(1),
         readBoolean(1),
         readBoolean(1))
}

fun TapStreamWriter.writeLoraConfig(model:LoraConfig):TapStreamWriter {
    model.run {
        writeBoolean(classA, 1)
        writeBoolean(classB, 1)
        writeBoolean(classC, 1)
        writeBoolean(dataLoggingEnabled, 1)
        writeBoolean(singlePacketEnabled, 1)
    }
    return this
}
