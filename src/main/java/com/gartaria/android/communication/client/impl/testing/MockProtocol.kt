/*
 * Simulates a byte-level connection for tests by answering each written request from a table of
 * filters and response builders instead of real I/O. write stores the request, resolves a reply
 * through mapping (first matching filter in insertion order), and parks it in inputData. read
 * polls for that reply up to the send timeout, returns a copy and clears it, so each write feeds
 * exactly one read. Connect, disconnect, write and read each sleep for the delays held in
 * mockOptions, and the optional Callback is told before and after each write and read.
 */
package com.gartaria.android.communication.client.impl.testing

import android.util.Log

import com.gartaria.android.communication.client.impl.converter.TapClientRequestConverter
import com.gartaria.android.communication.client.impl.converter.TapClientResponseConverter
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.protocol.AbstractComProtocol
import com.gartaria.android.communication.client.impl.protocol.ComProtocol
import com.gartaria.android.communication.client.impl.protocol.HostProtocol
import com.gartaria.android.communication.client.impl.protocol.exception.TimeOutException
import com.gartaria.android.core.filter.Filter

open class MockProtocol : AbstractComProtocol() {

    /**
     * Insertion order decides precedence, because findAdapter returns the first filter that
     * accepts a request.
     */
    val mapping: LinkedHashMap<Filter<ByteArray>, ResponseBuilder> = LinkedHashMap()

    /**
     * Override this to catch/return message for which requests have no mapped response.
     */
    var onUnresolvedFrame: ResponseBuilder? = null

    val tapRequestConverter: TapClientRequestConverter = TapClientRequestConverter()

    val tapResponseConverter: TapClientResponseConverter = TapClientResponseConverter()

    /**
     * Returned by getType; it can be reassigned so the mock reports another protocol type.
     */
    var protocolType: HostProtocol = HostProtocol.MOCK
    private var callback: Callback? = null
    private var inputData: ByteArray? = null
    private var outputData: ByteArray? = null
    @JvmField
    var mockOptions: MockOptions

    /**
     * Both timeouts are 3000 ms, so the default connectDelay of 2000 succeeds while a connectDelay
     * of 3000 or more times out.
     */
    init {
        protocolConfiguration.connectionTimeoutMillis = 3000
        protocolConfiguration.sendTimeoutMillis = 3000
        mockOptions = MockOptions()
    }

    @Throws(Exception::class)
    override fun _connect() {
        // Sleeps for the shorter of the delay and the timeout. For example, with connectDelay
        // 15000 and a 3000 ms timeout, it sleeps 3000 ms and then throws below.
        Thread.sleep(Math.min(mockOptions.connectDelay, getConfiguration().connectionTimeoutMillis))
        if (mockOptions.connectDelay >= getConfiguration().connectionTimeoutMillis) {
            throw TimeOutException(getConfiguration().connectionTimeoutMillis)
        }
    }

    @Throws(Exception::class)
    override fun _disconnect() {
        Thread.sleep(mockOptions.disconnectDelay)
        // Clearing both buffers keeps a reply parked before the disconnect from being read after a
        // later connect.
        inputData = null
        outputData = null
    }

    @Throws(Exception::class)
    override fun write(request: ByteArray) {
        callback?.beforeWrite(request)
        Thread.sleep(mockOptions.writeDelay)
        outputData = request
        // resolve never returns null, since unmatched requests get an empty array, so after any
        // write the next read finds data.
        inputData = resolve(request)
        Log.d(TAG, "Mocking response for " + request + " => " + inputData)
        callback?.afterWrite(request)
    }

    fun resolve(request: ByteArray): ByteArray {
        val adapter: ResponseBuilder? = findAdapter(request)
        // A matched builder that returns null falls back to onUnresolvedFrame like an unmatched
        // request. If that is also null or returns null, the result is an empty array.
        return if (adapter != null) adapter.adapt(request) ?: _onUnresolvedFrame(request) else _onUnresolvedFrame(request)
    }

    private fun _onUnresolvedFrame(request: ByteArray): ByteArray {
        return onUnresolvedFrame?.adapt(request) ?: ByteArray(0)
    }

    fun findAdapter(request: ByteArray): ResponseBuilder? {
        for ((key, value) in mapping) {
            // isFiltered returning false means the filter accepts the request, so the earliest
            // accepting entry wins.
            if (!key.isFiltered(request)) return value
        }
        return null
    }

    @Throws(Exception::class)
    override fun read(): ByteArray {
        callback?.beforeRead()
        Thread.sleep(mockOptions.readDelay)
        // Waits for data at most the send timeout; without it the check after the loop throws.
        var waited = 0L
        // Polls every 100 ms and counts only the sleeps, so a 3000 ms send timeout allows up to 30
        // checks.
        while (!hasNewData() && waited < getConfiguration().sendTimeoutMillis) {
            Thread.sleep(100)
            waited += 100
        }
        if (!hasNewData()) {
            throw TimeOutException("Read timeout")
        }
        // Cloning stops callers from altering the array a ConstantResponseBuilder hands out on
        // every match.
        val result: ByteArray = inputData!!.clone()
        // Clearing makes the reply readable once. A second read without a new write times out.
        inputData = null
        callback?.afterRead(result)
        return result
    }

    private fun hasNewData(): Boolean {
        return inputData != null
    }

    /**
     * Configure the protocol to mock a response for a specific request frame.
     * If a response is already mocked, its value is overwritten with the new value
     *
     * @return protocol instance for chaining
     */
    fun mapResponse(request: ByteArray, response: ByteArray): MockProtocol {
        // EqualRequestFilter compares content, so an equal key already in the map is the same
        // entry.
        val newFilter: Filter<ByteArray> = EqualRequestFilter(request)
        // Remove existing filter which would resolve the same response
        val keysToRemove: MutableList<Filter<ByteArray>> = ArrayList()
        // Drops every filter that accepts this request, including custom catch-all filters such as
        // the one mirror() installs, so the new exact mapping is the only one that can answer it.
        for ((key) in mapping) {
            if (!key.isFiltered(request)) {
                keysToRemove.add(key)
            }
        }
        for (key in keysToRemove) {
            mapping.remove(key)
        }
        mapping[newFilter] = ConstantResponseBuilder(response)
        return this
    }

    fun mapResponse(
            filter: Filter<ByteArray>,
            adapter: ResponseBuilder,
    ): MockProtocol {
        // A filter equal to an existing key replaces its builder in place. A new filter goes last,
        // so any earlier filter accepting the same request still takes precedence.
        mapping[filter] = adapter
        return this
    }

    @Throws(Exception::class)
    fun mapResponse(
            tapRequestFrame: TapRequestFrame,
            tapResponseFrame: TapResponseFrame,
    ): MockProtocol {
        // Converts both frames to bytes and reuses the exact-match overload, so it has the same
        // replacement rules.
        mapResponse(tapRequestConverter.encode(tapRequestFrame), tapResponseConverter.encode(tapResponseFrame))
        return this
    }

    override fun sendAsync(responseMessage: ByteArray, event: ComProtocol.IOnEvent<ByteArray>) {
        // No-op for the mock
    }

    override fun getType(): HostProtocol {
        return protocolType
    }

    fun setInputData(inputData: ByteArray?) {
        this.inputData = inputData
    }

    fun setOutputData(outputData: ByteArray?) {
        this.outputData = outputData
    }

    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    var connectDelay: Long
        get() = mockOptions.connectDelay
        set(delay) {
            mockOptions.connectDelay = delay
        }

    /**
     * Return the delay to wait after the disconnect operation
     */
    fun getDisconnectDelay(): Long {
        return mockOptions.disconnectDelay
    }

    /**
     * Set the delay to wait after the disconnect operation
     */
    fun setDisconnectDelay(disconnectDelay: Long): MockProtocol {
        mockOptions.disconnectDelay = disconnectDelay
        return this
    }

    /**
     * Set the delay to wait for the connect timeout. This delay is limited to the connection timeout and will result in a failed connection if the delay is greater or equal to the connect timeout.
     */
    fun setConnectDelay(connectDelay: Long): MockProtocol {
        mockOptions.connectDelay = connectDelay
        return this
    }

    override fun toString(): String {
        return "MockProtocol{" + getConnectionStatus().toString() + "}"
    }

    /**
     * Each entry goes through mapResponse, so when two keys hold the same bytes, the one iterated
     * last replaces the earlier mapping.
     */
    fun mapAll(commands: Map<ByteArray, ByteArray>): ComProtocol {
        for ((key, value) in commands) {
            mapResponse(key, value)
        }
        return this
    }

    /**
     * Provide mock options to override default mock behavior.
     *
     * Example :
     *
     * mockProtocol.mockOptions.connectDelay = 15000
     *
     * This delays every call to the connect function, bounded by the connection timeout
     */
    inner class MockOptions internal constructor() {
        /**
         * The default 2000 ms stays under the 3000 ms connection timeout set in init, so
         * connecting succeeds by default.
         */
        @JvmField
        var connectDelay: Long = 2000
        @JvmField
        var writeDelay: Long = 10
        @JvmField
        var readDelay: Long = 10
        var disconnectDelay: Long = 2000
    }

    /**
     * Accepts only requests whose bytes equal message. equals and hashCode also use the content,
     * so two filters for the same bytes collide as one map key.
     */
    private inner class EqualRequestFilter(private var message: ByteArray) : Filter<ByteArray> {
        override fun isFiltered(command: ByteArray): Boolean {
            return !message.contentEquals(command)
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other == null || javaClass != other.javaClass) return false
            val that = other as EqualRequestFilter
            return message.contentEquals(that.message)
        }

        override fun hashCode(): Int {
            return message.contentHashCode()
        }
    }

    private inner class ConstantResponseBuilder(private val response: ByteArray) : ResponseBuilder {
        /**
         * Returns the same array instance every time; read hands callers a clone instead.
         */
        override fun adapt(request: ByteArray): ByteArray {
            return response
        }
    }

    /**
     * write calls beforeWrite before its delay and afterWrite once the reply is stored. read calls
     * beforeRead before its delay and afterRead with the copied reply, which it skips when it
     * throws on timeout.
     */
    interface Callback {
        fun beforeWrite(message: ByteArray?)
        fun afterWrite(data: ByteArray?)
        fun beforeRead()
        fun afterRead(result: ByteArray?)
    }

    interface ResponseBuilder {
        fun adapt(request: ByteArray): ByteArray?
    }

    companion object {
        private const val TAG = "MockProtocol"

        /**
         * Mock protocol which mirror the request as the response
         */
        fun mirror(): MockProtocol {
            val mockProtocol = MockProtocol()
            mockProtocol.mapResponse(object : Filter<ByteArray> {
                override fun isFiltered(command: ByteArray): Boolean {
                    return false
                }
            }, object : ResponseBuilder {
                override fun adapt(request: ByteArray): ByteArray? {
                    return request
                }
            })
            return mockProtocol
        }
    }
}
