/*
 * Stand-in: the Tap device's side of the exchanges that a constant MockProtocol mapping can't
 * answer (login checks, SCRAM, the session start and the encrypted exchange, and any answer
 * computed from the request), mapped on the MockProtocol itself.
 */
package com.gartaria.stubs.tap

import com.gartaria.android.communication.client.api.ResultCode
import com.gartaria.android.communication.client.impl.ID_CRYPTED_COM_SEND_RECEIVE
import com.gartaria.android.communication.client.impl.converter.AesCBC128Converter
import com.gartaria.android.communication.client.impl.converter.readTapEncryptedFrame
import com.gartaria.android.communication.client.impl.converter.readTapRequestFrame
import com.gartaria.android.communication.client.impl.converter.writeTapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.TapEncryptedFrame
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.content
import com.gartaria.android.communication.client.impl.model.create
import com.gartaria.android.communication.client.impl.model.error
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.core.filter.Filter
import com.gartaria.android.core.kaitai.TapStreamReader
import com.gartaria.android.core.kaitai.TapStreamWriter
import com.gartaria.android.core.util.KeoComCrypto
import com.gartaria.android.device.device.api.service.definition.InterfaceService
import com.gartaria.android.device.device.api.service.definition.ScramService
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody
import com.gartaria.android.device.device.impl.model.SecurityOptions
import com.gartaria.android.device.device.impl.request.TapRequestDefinition
import com.gartaria.android.device.device.impl.scram.ScramAuth
import com.gartaria.android.device.testing.mapResponse
import java.security.SecureRandom

/** Answers every request with this method and path, whatever its body, from the request's payload. */
fun MockProtocol.answer(header: TapRequestFrame.Header, answer: (ByteArray) -> TapResponseFrame): MockProtocol =
    mapResponse(object : Filter<ByteArray> {
        override fun isFiltered(request: ByteArray) =
            runCatching { tapRequestConverter.decode(request).header != header }.getOrDefault(true)
    }, object : MockProtocol.ResponseBuilder {
        override fun adapt(request: ByteArray) =
            tapResponseConverter.encode(answer(tapRequestConverter.decode(request).payload))
    })

fun MockProtocol.answer(def: TapRequestDefinition<*, *>, answer: (ByteArray) -> TapResponseFrame) =
    answer(TapRequestFrame.create(def.method, def.path).header, answer)

/**
 * The encrypted exchange (/1024//48) under key(): decrypts the wrapper, answers the inner frame
 * from the mock's own mapping and encrypts the answer.
 */
fun MockProtocol.answerEncrypted(key: () -> ByteArray?): MockProtocol =
    answer(TapRequestFrame.create(TapRequestFrame.MethodType.GET, ID_CRYPTED_COM_SEND_RECEIVE).header) { payload ->
        val aes = AesCBC128Converter().apply { setKey(key()) }
        val wrapper = TapStreamReader(aes.decode(payload)).readTapEncryptedFrame()
        val inner = TapStreamReader(wrapper.payload).readTapRequestFrame()
        val answer = resolve(tapRequestConverter.encode(inner))
        val encrypted = TapStreamWriter()
            .writeTapEncryptedFrame(TapEncryptedFrame(wrapper.id, answer.size.toUInt(), answer, ByteArray(0)))
            .toBytes()
        TapResponseFrame.content(aes.encode(encrypted))
    }

/**
 * The Tap's side of login (plain, hashed or SCRAM, as its security options say), of the session
 * start (/1024//47) and of the encrypted exchange (/1024//48), for one user. Every answer is
 * computed from the request with the project's own converters, ScramAuth's rules and KeoComCrypto.
 */
class TapSide(
    private val mock: MockProtocol,
    private val username: String,
    private val password: String,
    options: SecurityOptions,
    /** A device that proves itself with another key than the one the password gives. */
    wrongServerKey: Boolean = false
) {
    /** The key of the encrypted session, once agreed. */
    var sessionKey: ByteArray? = null
    private val random = SecureRandom()
    private var clientNonce = 0u
    private var loginBody: ScramLoginResponseBody? = null

    private fun status(ok: Boolean) = if (ok) TapResponseFrame(0u, ByteArray(0)) else TapResponseFrame.error(ResultCode.UNAUTHORIZED)
    private fun String.field() = trimEnd('\u0000')

    init {
        mock.mapResponse(InterfaceService.R.getSecurityOptions, options)
        mock.mapResponse(InterfaceService.R.logout)
        mock.answer(InterfaceService.R.login) { body ->
            if (options.hashPassword) {
                val credential = ConverterMapping.loginCredentialHashed.decode(body)
                status(credential.username.field() == username &&
                        credential.password.contentEquals(KeoComCrypto.GartaRia_Session_Password_Hash(password)))
            } else {
                val credential = ConverterMapping.loginCredential.decode(body)
                status(credential.username.field() == username && credential.password.field() == password)
            }
        }
        mock.answer(ScramService.R.login) { body ->
            val params = ConverterMapping.scramLoginParams.decode(body)
            if (params.username.field() != username) return@answer TapResponseFrame.error(ResultCode.UNAUTHORIZED)
            clientNonce = params.clientNonce
            val salt = ByteArray(4).also { random.nextBytes(it) }
            val response = ScramLoginResponseBody(ScramAuth.RandomNonceGenerator().generate().toUInt(), salt, 64u)
            loginBody = response
            TapResponseFrame.content(ConverterMapping.scramLoginResponseBody.encode(response))
        }
        mock.answer(ScramService.R.loginProof) { clientProof ->
            val body = loginBody!!
            val keys = ScramAuth.computeKeys(ScramAuth.Credentials(username, password), body, clientNonce)
            if (!keys.clientProof.contentEquals(clientProof)) return@answer TapResponseFrame.error(ResultCode.UNAUTHORIZED)
            sessionKey = ScramAuth.computeSessionKey(clientNonce, body.serverNonce, body.salt, keys.serverKey, keys.storedKey)
            val proofKey = if (wrongServerKey) keys.storedKey else keys.serverKey
            TapResponseFrame.content(ScramAuth.serverProof(proofKey, clientNonce, body.serverNonce))
        }
        mock.answer(ScramService.R.initialize) {
            sessionKey = ByteArray(16).also { random.nextBytes(it) }
            TapResponseFrame.content(sessionKey!!)
        }
        mock.answerEncrypted { sessionKey }
    }
}
