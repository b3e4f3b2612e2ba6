/*
 * Checks that RelayEngine carries commands from a local socket or WebSocket source to a mock
 * target, and keeps its state and counters in the shared RelayServiceInfoModel. It also checks
 * that a socket source is registered with NSD, and that a port already in use becomes a socket
 * server error. Each relay test starts the engine and polls `info` until the relay runs and both
 * ends are connected. It then drives a GartaRiaDevice through a second protocol aimed at the same
 * host and port, and finally stops the relay and waits for STOPPED.
 */
package com.gartaria.android.device.relay

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import com.gartaria.android.communication.client.impl.protocol.ComProtocol
import com.gartaria.android.communication.client.impl.protocol.ConnectionState
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.protocol.socket.SocketProtocol
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocol
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocolMeta
import com.gartaria.android.device.device.api.service.definition.InterfaceService
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.testing.mapResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class RelayEngineTest {

    private val host = InetAddress.getLoopbackAddress().hostAddress!!
    /**
     * Binding port 0 lets the OS pick a free port, and `use` releases it again so the relay and
     * its clients can bind and reach it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    /**
     * The target answers getAppName with "TestApp", so a value read through the relay can only
     * have come from here.
     */
    private val target = MockProtocol().apply {
        mockOptions.connectDelay = 10
        setDisconnectDelay(10)
        mapResponse(InterfaceService.R.getAppName, "TestApp")
    }
    /**
     * The engine writes its state, connection states, counters and last error into this one model,
     * and every await and assertion reads them back from it.
     */
    private val info = RelayServiceInfoModel.createInitialState()
    private val nsd = RuntimeEnvironment.getApplication().getSystemService(NsdManager::class.java)
    /**
     * The tests expect the relay to register its socket source under this name and type, and they
     * look the registration up in the NSD shadow by it.
     */
    private val relayService = NsdServiceInfo().apply {
        serviceName = "Tap manager relay"
        serviceType = "_tapm2m._tcp"
    }

    /**
     * Polls every 20 ms for up to 5 s, then fails with the relay state in the message, so a stuck
     * start shows where it stopped.
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("relay state: $info", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** A device behind the relay reads a value mapped on the target; the relay counts the command. */
    private fun assertRelays(relay: RelayEngine, client: ComProtocol, whileRunning: () -> Unit = {}) {
        relay.start()
        // Waiting for the target as well as the source keeps the device's first command from
        // arriving before the relay can forward it.
        await { info.state == RelayServiceInfoModel.State.RUNNING && info.sourceInfo.state == ConnectionState.CONNECTED && info.targetInfo.state == ConnectionState.CONNECTED }
        whileRunning()
        val device = GartaRiaDevice.fromProtocol(client)
        device.connect()
        assertEquals("TestApp", device.service.gartaria.getAppName().get())
        // Exactly one command is expected through the relay, the getAppName read, so connecting
        // the device must not send any counted command.
        assertEquals(1, info.commandReceivedByRelayCount)
        assertEquals(1, info.commandSentToTargetCount)
        device.disconnect()
        relay.stop()
        await { info.state == RelayServiceInfoModel.State.STOPPED }
    }

    @Test
    fun relaysFromASocketSourceAndRegistersIt() {
        val relay = RelayEngine(info, SocketProtocol(host, port), target, nsd)
        // Checked while the relay runs: the port NSD registered must be the port the source
        // listens on.
        assertRelays(relay, SocketProtocol(host, port)) {
            val listener = shadowOf(nsd).getRegistrationListener(relayService)
            assertEquals(port, shadowOf(nsd).getRegisteredServiceInfo(listener)?.port)
        }
        // The socket source describes itself as "host:port".
        assertEquals("$host:$port", info.sourceInfo.description)
        // Polled rather than asserted at once, because the registration is only expected to go
        // away some time after stop.
        await { shadowOf(nsd).getRegistrationListener(relayService) == null }
    }

    @Test
    fun relaysFromAWebSocketSource() {
        val meta = WebSocketProtocolMeta(host, port)
        // Built without an NsdManager, so this test checks relaying only and no registration.
        assertRelays(RelayEngine(info, WebSocketProtocol(meta), target), WebSocketProtocol(meta))
    }

    @Test
    fun portInUseIsASocketServerError() {
        // Holds the port on the same address first, so the relay's own bind has to fail.
        ServerSocket(port, 50, InetAddress.getByName(host)).use {
            RelayEngine(info, SocketProtocol(host, port), target, nsd).start()
            // Awaited inside `use`, so the port stays taken until the engine has reported its
            // error.
            await { info.lastError != null }
        }
        assertEquals(RelayErrorCode.SOCKET_SERVER_ERROR, info.lastError.code)
        // A source that failed to listen must leave nothing registered with NSD.
        assertNull(shadowOf(nsd).getRegistrationListener(relayService))
    }
}
