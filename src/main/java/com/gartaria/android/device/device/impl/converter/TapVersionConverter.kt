/*
 * Converts TapVersion by delegating to the readTapVersion and writeTapVersion stream extensions.
 * The byte-array overloads wrap the data in a new reader or start a new writer first. The
 * companion keeps one lazily created shared instance.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.TapVersion

open class TapVersionConverter(): StreamConverter<TapVersion>, BodyConverter<TapVersion> {
    companion object {
        var _instance: TapVersionConverter? = null
        fun instance(): TapVersionConverter {
            if (_instance == null) {
                _instance = TapVersionConverter()
            }
            return _instance!!
        }
    }
    override fun encode(model: TapVersion, stream: TapStreamWriter): TapStreamWriter {
        return stream.writeTapVersion(model)
    }

    override fun decode(stream: TapStreamReader): TapVersion {
        return stream.readTapVersion()
    }

    /**
     * The declared return type is nullable, but this body returns the non-null decode result.
     */
    override fun decode(rawBodyData: ByteArray): TapVersion? {
        return decode(TapStreamReader(rawBodyData))
    }

    /**
     * The declared return type is nullable, but this body returns the bytes from toBytes.
     */
    override fun encode(model: TapVersion): ByteArray? {
        return encode(model, TapStreamWriter()).toBytes()
    }
}
