/*
 * Serializes LoginCredentialHashed models for the tap stream protocol and parses them back. The
 * stream overloads work on a reader or writer the caller supplies, while the byte-array overloads
 * create their own around the whole body and delegate to them.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.core.kaitai.StreamConverter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.LoginCredentialHashed

class LoginCredentialHashedConverter
: StreamConverter<LoginCredentialHashed>,
    BodyConverter<LoginCredentialHashed> {
    override fun decode(stream: TapStreamReader): LoginCredentialHashed =
            stream.readLoginCredentialHashed()

    override fun decode(rawBodyData: ByteArray): LoginCredentialHashed =
        decode(TapStreamReader(rawBodyData))

    override fun encode(model: LoginCredentialHashed, stream: TapStreamWriter): TapStreamWriter {
        stream.writeLoginCredentialHashed(model)
        // Returning the caller's writer rather than a new one lets further fields be appended
        // after the credential.
        return stream
    }

    override fun encode(model: LoginCredentialHashed): ByteArray =
            encode(model, TapStreamWriter()).toBytes()

    companion object {
        // Whatever is stored here is what instance() returns; once it is set back to null, the
        // next call constructs a new converter.
        var _instance: LoginCredentialHashedConverter? = null
        fun instance(): LoginCredentialHashedConverter {
            if (_instance == null) {
                _instance = LoginCredentialHashedConverter()
            }
            return _instance!!
        }
    }

}
