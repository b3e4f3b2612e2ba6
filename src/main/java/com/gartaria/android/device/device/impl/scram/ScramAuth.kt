/*
 * Runs a challenge-response login against a device and derives a per-session key from the
 * exchange. login sends the username with a fresh client nonce and receives a salt, an iteration
 * count and a server nonce. It then uses the companion's static helpers to stretch the password,
 * derive stored and server keys, and exchange HMAC proofs. Only when the device's proof matches
 * the locally computed one is a SessionData holding the derived key stored, so sessionKey works
 * only after a successful login.
 */
package com.gartaria.android.device.device.impl.scram

import android.util.Log
import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.android.core.kaitai.ByteBufferStreamWriter
import com.gartaria.android.core.util.KeoComCrypto
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.device.impl.model.ScramLoginParams
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody
import com.gartaria.android.device.device.impl.response.TapResponse
import java.security.SecureRandom

class ScramAuth(private val device: GartaRiaDevice) {
    class Credentials(var username: String, var password: String)

    var sessionData: SessionData? = null

    var nonceGenerator : NonceGenerator = RandomNonceGenerator()

    /**
     * Throws Error rather than Exception when no login has completed, so catch (e: Exception)
     * blocks will not intercept it.
     */
    val sessionKey get(): ByteArray? {
        if (sessionData?.key == null) {
            throw Error("Session not started")
        }
        return sessionData!!.key
    }

    companion object {
        protected val TAG = "ScramAuth"
        protected val COMMUNICATION_KEY_LABEL = "CommunicationKey"
        protected val CLIENT_KEY_LABEL = "ClientKey"
        protected val SERVER_KEY_LABEL = "ServerKey"
        /**
         * Truncation length in bytes for the proofs and the session key; it is also passed to
         * PBKDF2 multiplied by 8 (128).
         */
        protected val KEY_SIZE = 16
        protected val CLIENT_KEY_ITERATION_NUMBER = 2
        protected val SERVER_KEY_ITERATION_NUMBER = 2

        @JvmStatic
        fun computeKeys(credentials: Credentials, loginBody: ScramLoginResponseBody, clientNonce: UInt): Keys {
            // Derivation chain: password, then hashedPassword, then saltedPassword using the
            // device's salt and iteration count, then storedKey and serverKey using fixed labels
            // at 2 iterations each, then proofs that bind both nonces.
            val hashedPassword = hashPassword(credentials.password)
            val saltedPassword = saltedPassword(hashedPassword, loginBody.salt, loginBody.iterationNumber.toInt())
            val storedKey = storedKey(saltedPassword)
            val serverKey = serverKey(saltedPassword)
            val clientProof = clientProof(storedKey, clientNonce, loginBody.serverNonce)
            val serverProof = serverProof(serverKey, clientNonce, loginBody.serverNonce)
            return Keys(
                storedKey,
                serverKey,
                saltedPassword,
                hashedPassword,
                clientProof,
                serverProof
            )
        }

        @JvmStatic
        fun clientProof(storedKey: ByteArray, clientNonce: UInt, serverNonce: UInt): ByteArray {
            return ByteArrayHelper.truncate(
                computeProof(
                    storedKey,
                    clientNonce,
                    serverNonce
                ), KEY_SIZE
            )
        }

        @JvmStatic
        fun serverProof(serverKey: ByteArray, clientNonce: UInt, serverNonce: UInt): ByteArray {
            // Same construction as clientProof, but keyed with serverKey and with the nonces
            // reversed: with clientNonce 7 and serverNonce 9, the server message is 9, serverKey,
            // 7, while the client message is 7, storedKey, 9.
            return ByteArrayHelper.truncate(
                computeProof(
                    serverKey,
                    serverNonce,
                    clientNonce
                ), KEY_SIZE
            )
        }

        @JvmStatic
        fun HASH(input: ByteArray, salt: ByteArray, iteration: Int): ByteArray {
            return KeoComCrypto.PBKDF2WithHmacSHA256(input, salt, iteration, KEY_SIZE * 8)
        }

        @JvmStatic
        fun computeProof(key: ByteArray, nonce1: UInt, nonce2: UInt): ByteArray {
            // The message is nonce1 as a 4-byte unsigned field, then the key bytes, then nonce2,
            // and the same key also keys the HMAC. The full HMAC output is returned, and callers
            // truncate it.
            val buffer = ByteBufferStreamWriter().apply {
                writeU4(nonce1)
                writeBytes(key)
                writeU4(nonce2)
            }
            return HMAC(buffer.toBytes(), key)
        }

        @JvmStatic
        fun computeSessionKey(
            clientNonce: UInt,
            serverNonce: UInt,
            userSalt: ByteArray,
            serverKey: ByteArray,
            storedKey: ByteArray
        ): ByteArray {
            // Mixes both nonces, the device salt and both derived keys, so each new nonce pair
            // yields a different key. The result is HMAC'd with serverKey and truncated to 16
            // bytes.
            val buffer = ByteBufferStreamWriter().apply {
                writeU4(clientNonce)
                writeBytes(serverKey)
                writeBytes(userSalt)
                writeBytes(storedKey)
                writeU4(serverNonce)
            }

            return ByteArrayHelper.truncate(
                HMAC(buffer.toBytes(), serverKey),
                KEY_SIZE
            )
        }

        /**
         * Wraps any exception in Error so that failures pass ordinary Exception handlers;
         * hashPassword does the same.
         */
        internal fun HMAC(input: ByteArray, key: ByteArray): ByteArray {
            try {
                return KeoComCrypto.HmacSHA256(input, key)
            } catch (e: Exception) {
                throw Error("Cannot perform HMAC due to error: ${e.message}", e)
            }
        }

        internal fun hashPassword(password: String): ByteArray {
            try {
                return KeoComCrypto.GartaRia_Session_Password_Hash(password)
            } catch (e: Exception) {
                throw Error("Cannot hash password due to error: ${e.message}", e)
            }
        }

        internal fun saltedPassword(hashedPassword: ByteArray, userSalt: ByteArray, iterations: Int): ByteArray {
            return HASH(hashedPassword, userSalt, iterations)
        }

        internal fun storedKey(saltedPassword: ByteArray): ByteArray {
            return HASH(saltedPassword, encodeLabel(CLIENT_KEY_LABEL), CLIENT_KEY_ITERATION_NUMBER)
        }

        internal fun serverKey(saltedPassword: ByteArray): ByteArray {
            return HASH(saltedPassword, encodeLabel(SERVER_KEY_LABEL), SERVER_KEY_ITERATION_NUMBER)
        }

        protected fun encodeLabel(input: String): ByteArray {
            // Kotlin's default charset here is UTF-8, and the labels are ASCII, so the bytes match
            // the label characters.
            return input.toByteArray()
        }
    }

    fun login(params: Credentials) {
        val clientNonce = generateNonce()
        Log.d(TAG, "clientNonce: $clientNonce")
        // Client sends login request with clientNonce
        val loginBody = device.service.scram.login(ScramLoginParams(
            params.username,
            clientNonce
        )).execute().body() as ScramLoginResponseBody

        // Client computes keys with clientNonce, serverNonce, password, and scramUserInfo
        // And then send clientProof (Hashed clientKey)
        val keys = computeKeys(params, loginBody, clientNonce);
        val serverNonce = loginBody.serverNonce

        // A null body fails the non-null cast. The device's reply must equal the locally computed
        // serverProof byte for byte, which shows it derived the same serverKey. On a mismatch the
        // code throws before sessionData is touched, so any earlier session stays in place.
        val deviceServerProof = device.service.scram.loginProof(keys.clientProof).execute().body() as ByteArray
        val expectedServerProof = keys.serverProof
        if (!expectedServerProof.contentEquals(deviceServerProof)) {
            throw InvalidServerKeyError(expectedServerProof, deviceServerProof)
        }
        val sessionKey = computeSessionKey(clientNonce, serverNonce, loginBody.salt, keys.serverKey, keys.storedKey);
        // sessionData is replaced only here, after the server proof has been verified.
        this.sessionData = SessionData(params.username, sessionKey);
    }

    fun logout() {
        val response: TapResponse<Unit> = device.service.gartaria.logout().execute()
        response.isSuccessful
    }

    fun generateNonce(): UInt {
        // RandomNonceGenerator yields 1 to Int.MAX_VALUE, so toUInt keeps the value unchanged. A
        // replacement generator returning a negative number wraps, for example -1 becomes
        // 4294967295.
        return nonceGenerator.generate().toUInt()
    }

    class Keys(
        var storedKey: ByteArray,
        var serverKey: ByteArray,
        var saltedPassword: ByteArray,
        var hashedPassword: ByteArray,
        var clientProof: ByteArray,
        var serverProof: ByteArray
    )

    /**
     * Declared inner, so each instance holds a reference to its enclosing ScramAuth.
     */
    inner class SessionData(var username: String, var key: ByteArray?)

    interface NonceGenerator {
        fun generate(): Int;
    }

    class RandomNonceGenerator : NonceGenerator {
        /**
         * min and max bound the generated nonce inclusively.
         */
        internal var min = 1
        internal var max = Int.MAX_VALUE

        private val random = SecureRandom()

        override fun generate(): Int {
            // With min 1 and max Int.MAX_VALUE, the width is 2147483647. nextDouble is below 1, so
            // toInt gives at most 2147483646, and adding 1 keeps the result in 1 to 2147483647,
            // never 0.
            return min + (random.nextDouble() * ((max - min) + 1)).toInt()
        }
    }
}
