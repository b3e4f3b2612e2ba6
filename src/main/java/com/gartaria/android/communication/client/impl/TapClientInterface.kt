/*
 * Contract that TapClient implements: connection lifecycle and state, an encryption switch, and
 * two request forms. One exchanges framed TapRequestFrame objects and the other raw bytes.
 */
package com.gartaria.android.communication.client.impl

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.protocol.ConnectionState

interface TapClientInterface {
    @Throws(Exception::class)
    fun connect()
    @Throws(Exception::class)
    fun disconnect()

    val isConnected: Boolean
    val connectionState: ConnectionState

    @Throws(TapClientError::class)
    fun enableEncryption(enabled: Boolean)
    /**
     * In TapClient this goes through send, which applies the connection check and encryption.
     */
    @Throws(TapClientError::class)
    fun request(request: TapRequestFrame): TapResponseFrame;
    @Throws(Exception::class)
    fun request(data: ByteArray): ByteArray
}
