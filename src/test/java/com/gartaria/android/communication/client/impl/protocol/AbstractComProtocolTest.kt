/*
 * Robolectric tests of connection state changes, timeouts and sending of a ComProtocol, run
 * through MockProtocol with short connect and disconnect delays. They record each status change
 * through a listener, check that connect and send give up when their timeouts run out, and check
 * that only a disconnection not asked for is flagged as unwanted.
 */
package com.gartaria.android.communication.client.impl.protocol

import com.gartaria.android.communication.client.impl.protocol.exception.TimeOutException
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AbstractComProtocolTest {

    private fun mock(): MockProtocol = MockProtocol().apply {
        mockOptions.connectDelay = 10
        setDisconnectDelay(10)
    }

    /**
     * Each change is stored as "old>new", so the whole sequence can be compared as one list.
     */
    private fun recordStates(protocol: ComProtocol): MutableList<String> {
        val states = mutableListOf<String>()
        protocol.addOnConnectionStatusChangeListener(object : ComProtocol.OnConnectionStatusChangeListener {
            override fun onConnectionStatusChange(newState: ConnectionState, oldState: ConnectionState) {
                states.add("$oldState>$newState")
            }
        })
        return states
    }

    @Test
    fun connectAndDisconnectNotifyEachStatus() {
        val protocol = mock()
        val states = recordStates(protocol)
        protocol.connect()
        assertTrue(protocol.isConnected)
        protocol.disconnect()
        assertEquals(
            listOf("DISCONNECTED>CONNECTING", "CONNECTING>CONNECTED", "CONNECTED>DISCONNECTING", "DISCONNECTING>DISCONNECTED"),
            states
        )
        assertFalse(protocol.isUnwantedDisconnection)
    }

    @Test
    fun connectTimesOut() {
        val protocol = mock()
        // The timeout of 200 is well below the connect delay of 1000, so connect has to give up
        // early; the elapsed-time check under 1000 shows it did not wait for the mock.
        protocol.getConfiguration().connectionTimeoutMillis = 200
        protocol.mockOptions.connectDelay = 1000
        val errors = mutableListOf<Throwable>()
        protocol.addOnErrorListener(object : ComProtocol.OnErrorListener {
            override fun onError(error: Throwable) { errors.add(error) }
        })
        val start = System.currentTimeMillis()
        try {
            protocol.connect()
            fail()
        } catch (e: TimeOutException) {
        }
        assertTrue(System.currentTimeMillis() - start < 1000)
        // After the timeout the state is back to DISCONNECTED, and the error listener got exactly
        // one TimeOutException.
        assertEquals(ConnectionState.DISCONNECTED, protocol.getConnectionStatus())
        assertTrue(errors.single() is TimeOutException)
    }

    @Test
    fun sendWritesThenReadsWithinTheSendTimeout() {
        val protocol = mock()
        protocol.mapResponse(byteArrayOf(1), byteArrayOf(2))
        protocol.connect()
        assertArrayEquals(byteArrayOf(2), protocol.send(byteArrayOf(1)))

        // The read delay of 2000 exceeds the send timeout of 100, so the second send times out
        // although its response is still mapped.
        protocol.getConfiguration().sendTimeoutMillis = 100
        protocol.mockOptions.readDelay = 2000
        try {
            protocol.send(byteArrayOf(1))
            fail()
        } catch (e: TimeOutException) {
        }
    }

    @Test
    fun lossOfLinkIsAnUnwantedDisconnection() {
        val protocol = mock()
        protocol.connect()
        // Moving straight to DISCONNECTED without calling disconnect counts as unwanted; a later
        // connect clears the flag.
        protocol.setConnectionStatus(ConnectionState.DISCONNECTED)
        assertTrue(protocol.isUnwantedDisconnection)
        protocol.connect()
        assertFalse(protocol.isUnwantedDisconnection)
    }
}
