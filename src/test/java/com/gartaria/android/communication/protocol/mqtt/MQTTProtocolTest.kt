/*
 * Before every test, starts a moquette broker on a free local port and a simulated relay Tap
 * connected to it; after every test, stops both. The relayProtocol helper builds the phone side
 * through the relay factory, using the test's serial and a chosen net key. The tests cover a wrong
 * net key going unanswered, a broker that is not running, and a broker lost mid-connection.
 */
package com.gartaria.android.communication.protocol.mqtt

import com.gartaria.android.communication.client.impl.TapClient
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.content
import com.gartaria.android.communication.client.impl.model.get
import com.gartaria.android.communication.client.impl.protocol.ComProtocol
import com.gartaria.android.communication.client.impl.protocol.ConnectionState
import com.gartaria.android.communication.client.impl.protocol.exception.ConnectionException
import com.gartaria.android.communication.client.impl.protocol.exception.TimeOutException
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.device.relay.mqtt.MQTTRelayProtocolFactory
import com.gartaria.stubs.mqtt.MqttRelayTap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The relay transport's error paths; its job runs in MqttJobsTest. */
@RunWith(RobolectricTestRunner::class)
class MQTTProtocolTest {

    private val serial = "SN0042"
    private val netKey = "net-key"
    private val appName = TapRequestFrame.get("/1024//4")
    private val broker = LoopbackBroker()
    private lateinit var tap: MqttRelayTap

    @Before
    fun startBrokerAndTap() {
        broker.start()
        val mock = MockProtocol()
        mock.mapResponse(appName, TapResponseFrame.content("TestApp".toByteArray()))
        // The Tap answers only the app-name request, and only when the request reaches it under
        // this serial and net key.
        tap = MqttRelayTap(broker.uri, serial, netKey, mock).start()
    }

    @After
    fun stop() {
        tap.stop()
        broker.stop()
    }

    private fun relayProtocol(endpoint: String, netKey: String): MQTTProtocol {
        val info = MQTTRelayProtocolFactory.MqttRelayInfo()
        info.endpoint = endpoint
        info.clientId = "phone"
        info.serialNumber = serial
        info.netKey = netKey
        return MQTTRelayProtocolFactory(info).create(RuntimeEnvironment.getApplication())
    }

    @Test
    fun anotherNetKeyIsNotAnswered() {
        val protocol = relayProtocol(broker.uri, "other-key")
        // With the wrong key the Tap never answers, so the send ends in TimeOutException after one
        // second.
        protocol.configuration.sendTimeoutMillis = 1000
        val client = TapClient.fromProtocol(protocol)
        client.connect()
        try {
            client.send(appName)
            fail()
        } catch (e: TimeOutException) {
        }
        client.disconnect()
    }

    @Test
    fun brokerDownIsAConnectionError() {
        val errors = mutableListOf<Throwable>()
        // This second LoopbackBroker is never started, so its port is a free one that nothing
        // listens on.
        val protocol = relayProtocol("tcp://${broker.host}:${LoopbackBroker().port}", netKey)
        protocol.addOnErrorListener(ComProtocol.OnErrorListener { errors.add(it) })
        try {
            TapClient.fromProtocol(protocol).connect()
            fail()
        } catch (e: ConnectionException) {
        }
        assertEquals(ConnectionState.DISCONNECTED, protocol.connectionStatus)
        // The failure must reach the error listener too, exactly once.
        assertTrue(errors.single() is ConnectionException)
    }

    @Test
    fun lostBrokerIsAnUnwantedDisconnection() {
        val protocol = relayProtocol(broker.uri, netKey)
        protocol.connect()
        // Stopping the broker drops the link from the broker side; the loop gives the client up to
        // five seconds to notice, checking every 50 ms.
        broker.stop()
        val deadline = System.currentTimeMillis() + 5000
        while (protocol.isConnected && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertFalse(protocol.isConnected)
        assertTrue(protocol.isUnwantedDisconnection)
        // The broker is restarted so that the stop in the @After method finds it running.
        broker.start()
    }
}
