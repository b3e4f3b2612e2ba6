/*
 * Adapts EncryptedIVRequest to the stream and byte-array converter interfaces by delegating to the
 * readEncryptedIVRequest and writeEncryptedIVRequest stream extensions. Byte-array decode wraps
 * the raw body in a new TapStreamReader. Byte-array encode writes into a fresh TapStreamWriter and
 * returns its bytes, so no state is carried between calls.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.EncryptedIVRequest

open class EncryptedIVRequestConverter : StreamConverter<EncryptedIVRequest>, BodyConverter<EncryptedIVRequest> {

    override fun decode(stream: TapStreamReader): EncryptedIVRequest = stream.readEncryptedIVRequest()
    override fun encode(model: EncryptedIVRequest, stream: TapStreamWriter): TapStreamWriter = stream.writeEncryptedIVRequest(model)

    override fun decode(rawBodyData: ByteArray): EncryptedIVRequest = decode(TapStreamReader(rawBodyData))
    override fun encode(model: EncryptedIVRequest): ByteArray = encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: EncryptedIVRequestConverter? = null
        // Builds the converter lazily on the first call and hands back the same stored object on
        // later calls, unless _instance has been reassigned.
        fun instance(): EncryptedIVRequestConverter {
            if (EncryptedIVRequestConverter._instance == null) {
                EncryptedIVRequestConverter._instance = EncryptedIVRequestConverter()
            }
            return EncryptedIVRequestConverter._instance!!
        }
    }
}
