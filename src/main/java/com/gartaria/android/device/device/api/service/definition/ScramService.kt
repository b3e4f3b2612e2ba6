package com.gartaria.android.device.device.api.service.definition

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.builder.TapServiceContext
import com.gartaria.android.device.device.api.service.builder.annotation.RequiredTapVersion
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.model.EncryptedIVRequest
import com.gartaria.android.device.device.impl.model.EncryptedIVResponse
import com.gartaria.android.device.device.impl.model.ScramLoginParams
import com.gartaria.android.device.device.impl.model.ScramLoginResponseBody
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition

/**
 * Wraps the SCRAM resources of the Tap; each method either builds a TapRequest from R or turns it
 * into a TapCall through the context's serviceCallRunner.
 */
class ScramService(val context: TapServiceContext) {

    /**
     * Request definitions shared by all instances; login and the proof step use separate paths, as
     * do the plain and IV-based send operations.
     */
    object R {
        /**
         * Converters are given for both directions: login params are encoded into the body and the
         * response is decoded into ScramLoginResponseBody.
         */
        @JvmField
        val login = TapRequestDefinition
            .create<ScramLoginResponseBody, ScramLoginParams>(
                TapRequestFrame.MethodType.GET, "/1024//40", "/scram/login",
                ConverterMapping.scramLoginResponseBody, ConverterMapping.scramLoginParams, false, false, null
            )

        /**
         * Carries the client proof as raw bytes and returns raw bytes, with no structured
         * decoding.
         */
        @JvmField
        val loginProof = TapRequestDefinition
            .create<ByteArray, ByteArray>(
                TapRequestFrame.MethodType.GET, "/1024//41", "/scram/login-proof",
                ConverterMapping.bytes, ConverterMapping.bytes, false, false, null
            )

        /**
         * Reads the iteration count as a 32-bit unsigned value.
         */
        @JvmField
        val getHashIteration = TapRequestDefinition
            .create<UInt, Unit>(
                TapRequestFrame.MethodType.GET, "/1024//42", "/scram/hash-iteration", ConverterMapping.uint32, false, false,
                "tap.scram.hashIteration"
            )

        /**
         * Writes the value as a 32-bit unsigned value, as reads use.
         */
        @JvmField
        val putHashIteration = TapRequestDefinition
            .createWithEmptyResponse<Unit, UInt>(
                TapRequestFrame.MethodType.PUT, "/1024//42", "/scram/hash-iteration", ConverterMapping.uint32, false, false,
                "tap.scram.hashIteration"
            )

        /**
         * Takes no input and returns the raw bytes sent back by the Tap when the protocol starts.
         */
        @JvmField
        val initialize = TapRequestDefinition
            .create<ByteArray, Unit>(
                TapRequestFrame.MethodType.GET, "/1024//47", "/scram/initialize", ConverterMapping.bytes, false, false, null
            )

        /**
         * Uses GET although it carries a body; the method type is part of the frame the Tap
         * expects at this path.
         */
        @JvmField
        val send = TapRequestDefinition
            .create<ByteArray, ByteArray>(
                TapRequestFrame.MethodType.GET, "/1024//48", "/scram/com-send-receive",
                ConverterMapping.bytes, ConverterMapping.bytes, false, false, null
            )

        /**
         * Despite the "set" name this is a GET with a byte body, and the Tap returns bytes in
         * reply.
         */
        @JvmField
        val setInitializationVector = TapRequestDefinition
            .create<ByteArray, ByteArray>(
                TapRequestFrame.MethodType.GET, "/1024//45", "/scram/initialization-vector",
                ConverterMapping.bytes, ConverterMapping.bytes, false, false, null
            )

        /**
         * Input and IV travel together in one EncryptedIVRequest, so setInitializationVector need
         * not be called first for this path.
         */
        @JvmField
        val sendWithIV = TapRequestDefinition
            .create<EncryptedIVResponse, EncryptedIVRequest>(
                TapRequestFrame.MethodType.GET, "/1024//44", "/scram/send-with-iv",
                ConverterMapping.encryptedIVResponse, ConverterMapping.encryptedIVRequest, false, false, null
            )
    }

    /**
     * SCRAM login
     *
     * @param params login parameters
     */
    @RequiredTapVersion(min = "1.0")
    fun login(
        params: ScramLoginParams,
    ): TapCall<ScramLoginResponseBody, ScramLoginParams> {
        return context.serviceCallRunner.toCall(
            loginRequest(params)
        )
    }

    /**
     * SCRAM login
     *
     * @param params login parameters
     */
    fun loginRequest(
        params: ScramLoginParams,
    ): TapRequest<ScramLoginResponseBody, ScramLoginParams> {
        return R.login.resolveParameters(params)
    }

    /**
     * SCRAM login proof
     *
     * @param params proof bytes
     */
    @RequiredTapVersion(min = "1.0")
    fun loginProof(
        params: ByteArray,
    ): TapCall<ByteArray, ByteArray> {
        return context.serviceCallRunner.toCall(
            loginProofRequest(params)
        )
    }

    /**
     * SCRAM login proof
     *
     * @param params proof bytes
     */
    fun loginProofRequest(
        params: ByteArray,
    ): TapRequest<ByteArray, ByteArray> {
        return R.loginProof.resolveParameters(params)
    }

    /**
     * Needs Tap 1.11, later than the login pair at 1.0.
     */
    @RequiredTapVersion(min = "1.11")
    fun getHashIteration(

    ): TapCall<UInt, Unit> {
        return context.serviceCallRunner.toCall(
            getHashIterationRequest(),
        )
    }

    /**
     * Builds the read with an empty body; nothing is sent beyond the path.
     */
    fun getHashIterationRequest(): TapRequest<UInt, Unit> {
        return R.getHashIteration.resolveParameters()
    }
    /**
     * @param data new value
     */
    @RequiredTapVersion(min = "1.11")
    fun putHashIteration(
        data: UInt,
    ): TapCall<Unit, UInt> {
        // The UInt is encoded on 32 bits, as set in R.putHashIteration.
        return context.serviceCallRunner.toCall(
            putHashIterationRequest(data)
        )
    }

    /**
     * @param data new value
     */
    fun putHashIterationRequest(
        data: UInt,
    ): TapRequest<Unit, UInt> {
        return R.putHashIteration.resolveParameters(data)
    }

    /**
     * Starts the SCRAM authentication protocol
     */
    @RequiredTapVersion(min = "1.11")
    fun initialize(): TapCall<ByteArray, Unit> {
        // Needs Tap 1.11; the returned bytes are not interpreted here.
        return context.serviceCallRunner.toCall(
            initializeRequest()
        )
    }

    /**
     * Starts the SCRAM authentication protocol
     */
    fun initializeRequest(): TapRequest<ByteArray, Unit> {
        return R.initialize.resolveParameters()
    }

    /**
     * Send data and receive the response
     *
     * @param data data to send
     */
    @RequiredTapVersion(min = "1.11")
    fun send(
        data: ByteArray,
    ): TapCall<ByteArray, ByteArray> {
        // Data goes out as raw bytes and the reply comes back the same way.
        return context.serviceCallRunner.toCall(
            sendRequest(data)
        )
    }

    /**
     * Send data and receive the response
     *
     * @param data data to send
     */
    fun sendRequest(
        data: ByteArray,
    ): TapRequest<ByteArray, ByteArray> {
        return R.send.resolveParameters(data)
    }

    /**
     * Set the initialization vector
     *
     * @param data initialization vector
     */
    @RequiredTapVersion(min = "1.85")
    fun setInitializationVector(
        data: ByteArray,
    ): TapCall<ByteArray, ByteArray> {
        // Needs Tap 1.85, like sendWithIV.
        return context.serviceCallRunner.toCall(
            setInitializationVectorRequest(data)
        )
    }

    /**
     * Set the initialization vector
     *
     * @param data initialization vector
     */
    fun setInitializationVectorRequest(
        data: ByteArray,
    ): TapRequest<ByteArray, ByteArray> {
        return R.setInitializationVector.resolveParameters(data)
    }

    /**
     * Send input to be encrypted along with an initialization vector
     * Returns encrypted data
     *
     * @param data input and initialization vector
     */
    @RequiredTapVersion(min = "1.85")
    fun sendWithIV(
        data: EncryptedIVRequest,
    ): TapCall<EncryptedIVResponse, EncryptedIVRequest> {
        // Encoding and decoding are handled by the encryptedIVRequest and encryptedIVResponse
        // converters named in R.
        return context.serviceCallRunner.toCall(
            sendWithIVRequest(data)
        )
    }

    /**
     * Send input to be encrypted along with an initialization vector
     * Returns encrypted data
     *
     * @param data input and initialization vector
     */
    fun sendWithIVRequest(
        data: EncryptedIVRequest,
    ): TapRequest<EncryptedIVResponse, EncryptedIVRequest> {
        return R.sendWithIV.resolveParameters(data)
    }
}
