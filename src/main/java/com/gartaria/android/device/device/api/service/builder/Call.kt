/*
 * Runs a Command against a TapClient either synchronously through execute or get, or on a
 * background AsyncTask through enqueue. execute turns the Command into a TapRequestFrame, sends it
 * and wraps the reply frame in a TapResponse. enqueue hands this same Call to a fresh
 * AsyncCallTask, which calls execute off the main thread and then reports to the ICallback. The
 * asyncTask field is the state that enqueue, cancel, isCanceled and status share, and at most one
 * task may be unfinished at a time.
 */
package com.gartaria.android.device.device.api.service.builder

import android.os.AsyncTask
import android.util.Log
import com.gartaria.android.communication.client.api.converter.body.BodyConverter
import com.gartaria.android.communication.client.impl.TapClient
import com.gartaria.android.communication.client.impl.TapClientError
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.device.api.client.exceptions.DeviceClientException
import com.gartaria.android.device.device.impl.model.fromCommand
import com.gartaria.android.device.device.impl.request.Command
import com.gartaria.android.device.device.impl.response.DeviceResponseError
import com.gartaria.android.device.device.impl.response.ResponseError
import com.gartaria.android.device.device.impl.response.TapResponse

// Call is deprecated => delete when possible
@Deprecated("Call and Command are deprecated", ReplaceWith("TapCall", "com.gartaria.android.device.device.api.service.builder.TapCall"))
class Call<T : Any?>(
        private val client: TapClient,
        private val request: Command,
        private val decoder: BodyConverter<T>?,
        val methodName: String
) : ICall<T> {

    /**
     * Latest task started by enqueue; null until the first enqueue, and replaced by each later
     * one.
     */
    private var asyncTask: AsyncCallTask<T>? = null

    /**
     * Returns true if an execute() call has been made
     */
    private var isExecuted = false

    @Throws(DeviceClientException::class, TapClientError::class)
    override fun execute(): TapResponse<T> {
        isExecuted = true
        val request = TapRequestFrame.fromCommand(request)
        val responseFrame = this.client.request(request)
        // Only the raw status and data go into the response; the decoder is attached afterwards
        // rather than applied here.
        val response = TapResponse<T>(responseFrame.status.toByte(), responseFrame.data, null)
        response.setDecoder(decoder)
        return response
    }

    override fun enqueue(callback: ICallback<T>) {
        // A new run is allowed only if none was started or the last one is FINISHED, so a second
        // enqueue while the first is PENDING or RUNNING throws.
        val completed =
                asyncTask == null || asyncTask!!.status == AsyncTask.Status.FINISHED
        if (!completed) {
            throw IllegalStateException("There is already a call being executed.")
        }
        isExecuted = true
        // A new task is built each time because an AsyncTask instance can be executed only once.
        val task = AsyncCallTask<T>(callback)
        asyncTask = task
        task.execute(this)
    }

    override fun isExecuted(): Boolean {
        return isExecuted
    }

    override fun cancel() {
        if (asyncTask != null) asyncTask!!.cancel(true)
    }

    override fun isCanceled(): Boolean {
        return asyncTask?.isCancelled ?: false
    }

    /**
     * Returns the async AsyncTask status
     * @return
     */
    val status: AsyncTask.Status
        get() = asyncTask?.status ?: AsyncTask.Status.PENDING

    public override fun clone(): ICall<T> {
        // TODO: Clone
        throw Error("Not implemented yet")
    }

    /**
     * Get the associated request
     * @return
     */
    fun request(): Command {
        return request
    }

    /**
     * Get the associated decoder
     * @return
     */
    fun decoder(): BodyConverter<T>? {
        return decoder
    }

    @Throws(TapClientError::class, DeviceClientException::class, ResponseError::class)
    override fun get(): T {
        return execute().body()
    }

    /**
     * Helper class to execute the call asynchronously
     *
     * @param <T>
    </T> */
    class AsyncCallTask<T : Any?> internal constructor(private val callback: ICallback<T>) :
            AsyncTask<Call<T>, Void, Any>() {
        private lateinit var mCall: Call<T>

        override fun doInBackground(vararg calls: Call<T>): Any? {
            if (calls.isEmpty()) {
                Log.wtf(TAG, "AsyncCallTask() called without any parameters")
                throw InternalError("Missing call parameter")
            }
            mCall = calls[0]

            // Failures are returned as values instead of thrown, so onPostExecute on the main
            // thread can route them to onFailure; a ResponseError is first converted by
            // DeviceResponseError.create.
            return try {
                mCall.execute()
            } catch (e: ResponseError) {
                DeviceResponseError.create(e);
            } catch (e: Exception) {
                e
            }
        }

        override fun onPostExecute(result: Any) {
            if (result is Throwable) { // If is an exception type
                callback.onFailure(mCall, result)
            } else {
                // Any result that is not a Throwable came from execute, so this unchecked cast
                // matches what doInBackground returns.
                callback.onResponse(mCall, result as TapResponse<T>)
            }
        }

        companion object {

            private val TAG = "Call"
        }

    }
}
