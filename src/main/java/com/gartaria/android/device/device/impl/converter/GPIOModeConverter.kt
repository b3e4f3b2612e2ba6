/*
 * Converts GPIOMode to and from one unsigned byte. Decoding maps the byte through GPIOMode.from,
 * and encoding writes rawValue with writeU1. The byte-array overloads wrap the body in a new
 * TapStreamReader or a fresh TapStreamWriter and forward to the stream overloads, so no buffer is
 * shared between calls.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.GPIOMode

open class GPIOModeConverter : StreamConverter<GPIOMode>, BodyConverter<GPIOMode> {
    override fun decode(stream: TapStreamReader): GPIOMode = GPIOMode.from(stream.readUnsigned1())
    override fun encode(model: GPIOMode, stream: TapStreamWriter): TapStreamWriter {
        stream.writeU1(model.rawValue)
        return stream
    }
    override fun decode(rawBodyData: ByteArray): GPIOMode = decode(
        TapStreamReader(
            rawBodyData
        )
    )

    override fun encode(model: GPIOMode): ByteArray = encode(
        model,
        TapStreamWriter()
    ).toBytes()

    companion object {
        var _instance: GPIOModeConverter? = null
        // Creates a GPIOModeConverter lazily on the first call and then keeps returning that
        // stored object.
        fun instance(): GPIOModeConverter {
            if (GPIOModeConverter._instance == null) {
                GPIOModeConverter._instance = GPIOModeConverter()
            }
            return GPIOModeConverter._instance!!
        }
    }
}
