/*
 * Converts LoginCredential values to and from the tap stream format, either at the current
 * position of a shared reader or writer or as a standalone byte body. The byte-array overloads
 * wrap the stream overloads, so readLoginCredential and writeLoginCredential alone fix the field
 * layout.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.LoginCredential

class LoginCredentialConverter
: StreamConverter<LoginCredential>,
    BodyConverter<LoginCredential> {
    override fun decode(stream: TapStreamReader): LoginCredential =
            stream.readLoginCredential()

    // Builds a fresh reader over the whole body, so decoding starts at the first byte of
    // rawBodyData.
    override fun decode(rawBodyData: ByteArray): LoginCredential =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: LoginCredential, stream: TapStreamWriter): TapStreamWriter {
        stream.writeLoginCredential(model)
        // Returns the caller's writer itself, which lets encode(model) call toBytes on it
        // directly.
        return stream
    }

    override fun encode(model: LoginCredential): ByteArray =
            encode(model, TapStreamWriter()).toBytes()

    companion object {
        var _instance: LoginCredentialConverter? = null
        fun instance(): LoginCredentialConverter {
            if (_instance == null) {
                _instance = LoginCredentialConverter()
            }
            return _instance!!
        }
    }

}
