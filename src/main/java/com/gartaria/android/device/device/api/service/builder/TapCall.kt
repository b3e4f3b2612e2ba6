/*
 * Performs a TapRequest through a ServiceCallRunner, either synchronously via execute or get, or
 * on a background AsyncTask via enqueue, which reports to an ICallback. The parameterless execute
 * and get required by ICall both pass cache as false, and the overloads that take cache forward
 * the flag to ServiceCallRunner.execute. enqueue stores its task in asyncTask, which cancel,
 * isCanceled and status read. It refuses to start while an earlier task is unfinished.
 */
package com.gartaria.android.device.device.api.service.builder

import android.os.AsyncTask
import android.util.Log
import com.gartaria.android.communication.client.impl.TapClientError
import com.gartaria.android.device.api.client.exceptions.DeviceClientException
import com.gartaria.android.device.device.impl.ServiceCallRunner
import com.gartaria.android.device.device.impl.request.TapRequest
import com.gartaria.android.device.device.impl.response.DeviceResponseError
import com.gartaria.android.device.device.impl.response.ResponseError
import com.gartaria.android.device.device.impl.response.TapResponse

class TapCall<ResponseBodyType : Any?, RequestBodyType: Any?> internal constructor(
        /**
         * Call runner performing the request
         */
        private val serviceCallRunner: ServiceCallRunner,
        /**
         * Request to be performed
         */
        private val request: TapRequest<ResponseBodyType, RequestBodyType>
) : ICall<ResponseBodyType> {

    /**
     * Null until the first enqueue; each enqueue replaces it with a new task.
     */
    private var asyncTask: AsyncCallTask<ResponseBodyType>? = null

    /**
     * Returns true if an execute() call has been made
     */
    private var isExecuted = false

    @Throws(DeviceClientException::class, TapClientError::class)
    override fun execute(): TapResponse<ResponseBodyType> {
        // This zero-argument override is what ICall callers and AsyncCallTask reach, so those
        // paths never ask for caching.
        return execute(false)
    }

    /**
     * Execute request
     * @return
     */
    @Throws(DeviceClientException::class, TapClientError::class)
    fun execute(cache: Boolean = false): TapResponse<ResponseBodyType> {
        // Set before the runner is called, so it stays true even if the request throws.
        isExecuted = true
        return serviceCallRunner.execute(request, cache);
    }

    /**
     * {@inheritDoc}
     */
    override fun enqueue(callback: ICallback<ResponseBodyType>) {
        // Example: calling enqueue, then calling it again while the first task is RUNNING, throws
        // IllegalStateException; once that task reaches FINISHED, another enqueue is accepted.
        val completed =
                asyncTask == null || asyncTask!!.status == AsyncTask.Status.FINISHED
        if (!completed) {
            throw IllegalStateException("There is already a call being executed.")
        }
        isExecuted = true
        // Each run gets its own task, since an AsyncTask can be executed only once.
        val task = AsyncCallTask(callback)
        asyncTask = task
        task.execute(this)
    }

    /**
     * {@inheritDoc}
     */
    override fun isExecuted(): Boolean {
        return isExecuted
    }

    /**
     * {@inheritDoc}
     */
    override fun cancel() {
        if (asyncTask != null) asyncTask!!.cancel(true)
    }

    /**
     * {@inheritDoc}
     */
    override fun isCanceled(): Boolean {
        return asyncTask?.isCancelled ?: false
    }

    /**
     * Returns the async AsyncTask status
     * @return
     */
    val status: AsyncTask.Status
        get() = asyncTask?.status ?: AsyncTask.Status.PENDING

    /**
     * Get the associated request
     * @return
     */
    fun request(): TapRequest<ResponseBodyType, RequestBodyType> {
        return request
    }

    @Throws(TapClientError::class, DeviceClientException::class, ResponseError::class)
    override fun get(): ResponseBodyType {
        return get(false);
    }

    @Throws(TapClientError::class, DeviceClientException::class, ResponseError::class)
    fun get(cache: Boolean = false): ResponseBodyType {
        // Runs the request synchronously and unwraps the body, so any failure reaches the caller
        // as an exception instead of a TapResponse.
        return execute(cache).body()
    }

    /**
     * Helper class to execute the call asynchronously
     */
    class AsyncCallTask<T : Any?> internal constructor(private val callback: ICallback<T>) :
            AsyncTask<TapCall<T, *>, Void, Any>() {
        private lateinit var mCall: TapCall<T, *>

        override fun doInBackground(vararg calls: TapCall<T, *>): Any? {
            if (calls.isEmpty()) {
                Log.wtf(TAG, "AsyncCallTask() called without any parameters")
                throw InternalError("Missing call parameter")
            }
            mCall = calls[0]

            // Exceptions become the task's result so that onPostExecute, on the main thread, can
            // pass them to onFailure; a ResponseError is wrapped by DeviceResponseError.create
            // first.
            return try {
                mCall.execute()
            } catch (e: ResponseError) {
                DeviceResponseError.create(e);
            } catch (e: Exception) {
                e
            }
        }

        /**
         * This dispatch relies on doInBackground returning either a Throwable or a TapResponse,
         * nothing else.
         */
        override fun onPostExecute(result: Any) {
            if (result is Throwable) { // If is an exception type
                callback.onFailure(mCall, result)
            } else {
                callback.onResponse(mCall, result as TapResponse<T>)
            }
        }

        companion object {

            private val TAG = "Call"
        }

    }
}
