/*
 * Runs tap requests through a TapClient and turns each reply frame into a TapResponse decoded by
 * the request's responseBodyConverter. Responses pass through a TapRequestCacheContainer, which
 * keeps only GET results. A cached result is returned only when the caller asks for it. The runner
 * also records that a reboot is needed once any successful request whose definition requires it
 * has run. The deprecated Command overloads convert to a TapRequest and delegate. reset clears
 * both the cache and the reboot flag.
 */
package com.gartaria.android.device.device.impl

import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.TapClient
import com.gartaria.android.communication.client.impl.TapClientError
import com.gartaria.android.device.api.client.exceptions.DeviceClientException
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.request.Command
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.request.TapRequestDefinition
import com.gartaria.android.device.device.impl.response.TapResponse

class ServiceCallRunner(val client: TapClient) {

    /**
     * Within this class execute only ever sets this to true. Only reset puts it back to false.
     */
    var rebootRequired: Boolean = false

    val cache = TapRequestCacheContainer()

    @Deprecated("Using Command object is deprecated", ReplaceWith("execute(TapRequest<>)"))
    @Throws(TapClientError::class)
    fun <T> execute(command: Command, decoder: BodyConverter<T>): TapResponse<T> {
        // The legacy Command fields map onto a request definition. Its data goes out as raw bytes,
        // so the request body converter is the bytes mapping.
        val tapRequest =
            TapRequest(
                definition = TapRequestDefinition(
                    method = command.method,
                    path = command.command,
                    responseBodyConverter = decoder,
                    requestBodyConverter = ConverterMapping.bytes
                ),
                body = command.data,
                emptyMap()
            )
        // Delegates with the default useCache = false, so the client is always called, but a GET
        // result is still stored in the cache.
        return execute(tapRequest);
    }

    @Deprecated("Using Command object is deprecated", ReplaceWith("execute(TapRequest<>)"))
    @Throws(DeviceClientException::class, TapClientError::class)
    fun execute(command: Command): TapResponse<Unit> {
        val tapRequest =
            TapRequest<Unit, ByteArray>(
                definition = TapRequestDefinition(
                    method = command.method,
                    path = command.command,
                    requestBodyConverter = ConverterMapping.bytes
                ),
                body = command.data,
                emptyMap()
            )
        return execute(tapRequest);
    }

    @Throws(TapClientError::class)
    fun <ResponseType, BodyType> execute(
        request: TapRequest<ResponseType, BodyType>,
        useCache: Boolean = false
    ): TapResponse<ResponseType> {
        // The cache is read only when useCache is true. The write further down happens on every
        // successful client round trip regardless of useCache.
        if (useCache && this.cache.has(request)) {
            return cache.get(request)
        }
        val frame = request.toFrame()
        // If the client throws TapClientError, the method exits here: nothing is cached and
        // rebootRequired is left unchanged.
        val tapResponseFrame = this.client.request(frame);
        val response = TapResponse<ResponseType>(
            codeRet = tapResponseFrame.status.toByte(),
            data = tapResponseFrame.data,
            decoder = request.definition.responseBodyConverter
        );
        // Unsuccessful GET responses are cached too, because add filters only by method and not by
        // status.
        this.cache.add(request, response)
        // Both conditions must hold, so a failed request that would require a reboot does not set
        // the flag.
        if (response.isSuccessful && request.definition.rebootRequired){
            this.rebootRequired = true;
        }
        return response
    }


    /**
     * Only wraps the request with this runner; nothing is sent until the TapCall is used.
     */
    fun <ResponseType, BodyType> toCall(request: TapRequest<ResponseType, BodyType>): TapCall<ResponseType, BodyType> {

        return TapCall<ResponseType, BodyType>(this, request);
    }

    fun reset() {
        cache.clear()
        rebootRequired = false;
    }

}
