/*
 * Bit-level read and write helpers for four Wi-Fi enums: mode, protocol, SSID visibility and key
 * visibility. Each reader takes bitSize bits, converts them to UInt and passes them to the enum's
 * from. Each writer emits the enum's rawValue in bitSize bits and returns the stream. The default
 * width of 8 bits fills a whole byte, but callers can pass smaller widths to pack several fields
 * into one byte. The reader and the writer must then use the same widths in the same order.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.WifiKeyVisibility
import com.gartaria.android.device.device.impl.model.WifiMode
import com.gartaria.android.device.device.impl.model.WifiProtocol
import com.gartaria.android.device.device.impl.model.WifiSSIDVisibility

/**
 * The width must equal the one given to writeWifiMode; for example, 2 bits here against 8 when
 * written would misread this field and every field after it.
 */
fun TapStreamReader.readWifiMode(bitSize: Int = 0x08): WifiMode {
        return WifiMode.from(readBitsInt(bitSize).toUInt())
}
fun TapStreamReader.readWifiProtocol(bitSize: Int = 0x08): WifiProtocol {
        return WifiProtocol.from(readBitsInt(bitSize).toUInt())
}
fun TapStreamReader.readWifiSSIDVisibility(bitSize: Int = 0x08): WifiSSIDVisibility {
        return WifiSSIDVisibility.from(readBitsInt(bitSize).toUInt())
}
fun TapStreamReader.readWifiKeyVisibility(bitSize: Int = 0x08): WifiKeyVisibility {
        return WifiKeyVisibility.from(readBitsInt(bitSize).toUInt())
}

/**
 * writeBits is given rawValue, so the value must fit in bitSize bits to come back unchanged
 * through readWifiMode.
 */
fun TapStreamWriter.writeWifiMode(model: WifiMode, bitSize: Int = 0x08): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
fun TapStreamWriter.writeWifiProtocol(model: WifiProtocol, bitSize: Int = 0x08): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
fun TapStreamWriter.writeWifiSSIDVisibility(model: WifiSSIDVisibility, bitSize: Int = 0x08): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
fun TapStreamWriter.writeWifiKeyVisibility(model: WifiKeyVisibility, bitSize: Int = 0x08): TapStreamWriter {
    writeBits(model.rawValue, bitSize)
    return this
}
