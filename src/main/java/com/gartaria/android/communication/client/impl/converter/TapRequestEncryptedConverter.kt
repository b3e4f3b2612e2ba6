/*
 * Converts TapRequestEncrypted values to and from bytes. The stream overloads call the matching
 * TapStreamReader/TapStreamWriter methods, and the byte-array overloads wrap a new reader or
 * writer around them. Code that embeds this structure in a larger stream can use the stream forms
 * directly. The companion keeps a single lazily built instance.
 */
package com.gartaria.android.communication.client.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.model.TapRequestEncrypted
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter

open class TapRequestEncryptedConverter :
    StreamConverter<TapRequestEncrypted>,
        BodyConverter<TapRequestEncrypted> {
    override fun encode(model: TapRequestEncrypted, stream: TapStreamWriter): TapStreamWriter {
        // The same writer is returned for chaining, so nothing is copied.
        stream.writeTapRequestEncrypted(model)
        return stream
    }

    override fun decode(stream: TapStreamReader): TapRequestEncrypted {
        return stream.readTapRequestEncrypted()
    }

    override fun decode(rawBodyData: ByteArray): TapRequestEncrypted {
        // Decoding a raw body is the stream decode over a new reader positioned at the start of
        // the array.
        return decode(stream = TapStreamReader(rawBodyData))
    }

    override fun encode(model: TapRequestEncrypted): ByteArray {
        // A writer built with no arguments is used here, and its accumulated bytes become the
        // result.
        return encode(model, TapStreamWriter()).toBytes()
    }

    companion object {

        /**
         * Because the class is open, a subclass instance can be stored here, and instance() will
         * return it unchanged.
         */
        var _instance: TapRequestEncryptedConverter? = null

        /**
         * @return instance of TapRequestEncryptedConverter
         */
        fun instance(): TapRequestEncryptedConverter {
            if (_instance == null) {
                _instance = TapRequestEncryptedConverter()
            }
            return _instance!!
        }
    }
}
