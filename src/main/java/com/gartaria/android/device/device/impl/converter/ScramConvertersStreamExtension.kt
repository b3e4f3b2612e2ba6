/*
 * Lays out the SCRAM login fields and the IV-prefixed encrypted messages as fixed-order fields on
 * the tap streams. Each write function emits the same fields, widths and order that its read
 * counterpart consumes, so reordering one side without the other breaks the format.
 */
package com.gartaria.android.device.device.impl.converter

import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.device.device.impl.model.EncryptedIVRequest
import com.gartaria.android.device.device.impl.model.EncryptedIVResponse
import com.gartaria.android.device.device.impl.model.ScramLoginParams
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody

/**
 * The username takes a fixed 16-byte field, so the nonce starts at offset 16 and the whole body
 * spans 20 bytes.
 */
fun TapStreamReader.readScramLoginParams(): ScramLoginParams {
    return ScramLoginParams(
            username = this.readString(length = 16), // this[0 bytes]
            clientNonce = this.readUnsigned4() // this[16 bytes]
    )
}

/**
 * Fields sit at offsets 0, 4 and 8: serverNonce (4 bytes), salt (4 bytes) and iterationNumber (4
 * bytes), 12 bytes in all.
 */
fun TapStreamReader.readScramLoginResponseBody(): ScramLoginResponseBody {
    return ScramLoginResponseBody(
            serverNonce = this.readUnsigned4(), // this[0 bytes]
            salt = this.readBytes(4), // this[4 bytes]
            iterationNumber = this.readUnsigned4() // this[8 bytes]
    )
}

/**
 * The request is read with no explicit length, after the fixed 16-byte IV, so the IV must stay the
 * first field.
 */
fun TapStreamReader.readEncryptedIVRequest(): EncryptedIVRequest {
    return EncryptedIVRequest(
            iv = this.readBytes(16), // this[0 bytes]
            request = this.readBytes() // this[16 bytes]
    )
}

fun TapStreamReader.readEncryptedIVResponse(): EncryptedIVResponse {
    return EncryptedIVResponse(
            iv = this.readBytes(16), // this[0 bytes]
            response = this.readBytes() // this[16 bytes]
    )
}

fun TapStreamWriter.writeScramLoginParams(model: ScramLoginParams): TapStreamWriter {
    this.writeString(model.username, 16)
    this.writeUnsigned4(model.clientNonce)
    return this
}

fun TapStreamWriter.writeScramLoginResponseBody(model: ScramLoginResponseBody): TapStreamWriter {
    this.writeUnsigned4(model.serverNonce)
    // The salt is written with an explicit width of 4 to match readBytes(4) in
    // readScramLoginResponseBody.
    this.writeBytes(model.salt, 4)
    this.writeUnsigned4(model.iterationNumber)
    return this
}

fun TapStreamWriter.writeEncryptedIVRequest(model: EncryptedIVRequest): TapStreamWriter {
    this.writeBytes(model.iv, 16)
    this.writeBytes(model.request)
    return this
}

fun TapStreamWriter.writeEncryptedIVResponse(model: EncryptedIVResponse): TapStreamWriter {
    this.writeBytes(model.iv, 16)
    this.writeBytes(model.response)
    return this
}
