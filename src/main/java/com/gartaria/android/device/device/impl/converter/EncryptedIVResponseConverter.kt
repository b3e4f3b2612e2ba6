/*
 * Adapts EncryptedIVResponse to the stream and byte-array converter interfaces through the
 * readEncryptedIVResponse and writeEncryptedIVResponse extensions. Each byte-array call builds its
 * own reader or writer around the body and then forwards to the stream overload. Decoding and
 * encoding logic therefore lives only in those extensions.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.EncryptedIVResponse

open class EncryptedIVResponseConverter : StreamConverter<EncryptedIVResponse>, BodyConverter<EncryptedIVResponse> {

    override fun decode(stream: TapStreamReader): EncryptedIVResponse = stream.readEncryptedIVResponse()
    override fun encode(model: EncryptedIVResponse, stream: TapStreamWriter): TapStreamWriter = stream.writeEncryptedIVResponse(model)

    override fun decode(rawBodyData: ByteArray): EncryptedIVResponse = decode(TapStreamReader(rawBodyData))
    override fun encode(model: EncryptedIVResponse): ByteArray = encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: EncryptedIVResponseConverter? = null
        // Returns the stored converter, creating it only when _instance is still null.
        fun instance(): EncryptedIVResponseConverter {
            if (_instance == null) {
                _instance = EncryptedIVResponseConverter()
            }
            return _instance!!
        }
    }
}
