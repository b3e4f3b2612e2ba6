package com.gartaria.android.device.device.api.service.builder

import com.gartaria.android.device.device.impl.response.TapResponse

/**
 * Common contract for synchronous (execute, get) and asynchronous (enqueue) requests to a Tap.
 */
interface ICall<T : Any?> : Cloneable {

    /**
     * Synchronously send the request and blocks until the response is received or the request times out.
     * This method is reserved to non-UI thread.
     * @return
     */
    @Throws(Exception::class)
    fun execute(): TapResponse<T>

    /**
     * Asynchronously send the request and notify callback of its response or if an error occurred talking to the server,
     * creating the request, or processing the response.
     * @param callback
     */
    fun enqueue(callback: ICallback<T>)

    /**
     * Returns true if an execute() call has been made
     * @return
     */
    fun isExecuted(): Boolean

    /**
     * Only affects a request started with enqueue; a blocking execute() is not stopped.
     */
    fun cancel()

    fun isCanceled(): Boolean

    /**
     * Shortcut for execute() followed by reading the decoded body.
     */
    @Throws(Exception::class)
    fun get(): T
}
