package com.gartaria.android.communication.protocol

import android.net.wifi.WifiManager
import com.gartaria.android.communication.client.impl.protocol.ComProtocol
import com.gartaria.android.communication.client.impl.protocol.ConnectionState
import com.gartaria.android.communication.client.impl.protocol.exception.ConnectionException
import com.gartaria.android.communication.client.impl.protocol.exception.TimeOutException
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.protocol.socket.SocketProtocol
import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocol
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocol
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocolFactory
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocolMeta
import com.gartaria.android.device.device.api.service.definition.DeviceService
import com.gartaria.android.device.device.api.service.definition.InterfaceService
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.testing.mapResponse
import com.gartaria.stubs.TapStandIn
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWifiInfo
import java.net.ConnectException
import java.net.ServerSocket
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class TransportsTest {

    /**
     * The mock answers exactly these two requests, and every transport test expects "TestApp" and
     * "1.100" back, so changing either value means changing the helper's assertions too.
     */
    private val standIn = TapStandIn(MockProtocol()
        .mapResponse(InterfaceService.R.getAppName, "TestApp")
        .mapResponse(DeviceService.R.getFirmwareVersion, "1.100"))
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun closeStandIn() = standIn.close()

    /**
     * The order matters: the reads need the connection, and the last check is made on the
     * transport rather than the device, proving that the device's disconnect reaches it.
     */
    private fun assertDeviceReadsMappedValues(protocol: ComProtocol) {
        val device = GartaRiaDevice.fromProtocol(protocol)
        device.connect()
        assertEquals("TestApp", device.service.gartaria.getAppName().get())
        assertEquals("1.100", device.service.device.getFirmwareVersion().get())
        device.disconnect()
        assertFalse(protocol.isConnected)
    }

    @Test
    fun deviceOverSocket() {
        assertDeviceReadsMappedValues(SocketProtocolFactory(standIn.host, standIn.listenSocket()).create(context))
    }

    @Test
    fun deviceOverWifiJoinsTheTapNetwork() {
        val wifi = context.getSystemService(WifiManager::class.java)
        val configuration = WIFIProtocol.createConfiguration("Tap_1A2B3", "WPA", "secret")
        val protocol = WIFIProtocol(context, configuration, standIn.host, standIn.listenSocket())
        // The phone joins the network once it is enabled. The shadow makes its WifiInfo on the
        // first read: read it here, so that a poll cannot replace the joined network's info.
        wifi!!.connectionInfo
        // The background thread plays the phone joining the Tap network. It waits until the
        // protocol has enabled a network, then reports a connection whose SSID matches the
        // configured one, which lets the protocol's connect go on.
        thread {
            while (shadowOf(wifi).lastEnabledNetwork == null) Thread.sleep(10)
            val info = ShadowWifiInfo.newInstance()
            shadowOf(info).setSSID("Tap_1A2B3")
            shadowOf(wifi).setConnectionInfo(info)
        }
        assertDeviceReadsMappedValues(protocol)
        val joined = shadowOf(wifi).getWifiConfiguration(shadowOf(wifi).lastEnabledNetwork.first)
        // Android stores an ASCII WPA passphrase wrapped in double quotes, so the joined network's
        // key must read back as secret inside quotes.
        assertEquals("\"secret\"", joined.preSharedKey)
    }

    @Test
    fun deviceOverWebSocket() {
        val meta = WebSocketProtocolMeta(standIn.host, standIn.listenWebSocket())
        assertDeviceReadsMappedValues(WebSocketProtocolFactory(meta).create(context))
    }

    @Test
    fun refusedConnectionsFail() {
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so both connects are refused.
        val port = ServerSocket(0).use { it.localPort }
        val socket = SocketProtocol(standIn.host, port)
        val webSocket = WebSocketProtocol(WebSocketProtocolMeta(standIn.host, port))
        for (protocol in listOf(socket, webSocket)) {
            try {
                protocol.connect()
                fail()
            } catch (e: ConnectException) {
            } catch (e: ConnectionException) {
            }
            // Either exception type counts as a refusal; in both cases the protocol must end
            // disconnected rather than stuck connecting.
            assertEquals(ConnectionState.DISCONNECTED, protocol.connectionStatus)
        }
    }

    @Test
    fun sendTimesOutWhenTheTapStaysSilent() {
        val protocol = SocketProtocol(standIn.host, standIn.listenSocket())
        protocol.connect()
        // The test expects no answer to these three junk bytes, so a short timeout makes the send
        // fail quickly.
        protocol.configuration.sendTimeoutMillis = 300
        try {
            protocol.send(byteArrayOf(1, 2, 3))
            fail()
        } catch (e: TimeOutException) {
        }
        // With the normal timeout back, the same connection must still work: a properly encoded
        // request gets exactly the bytes the mock resolves for it.
        protocol.configuration.sendTimeoutMillis = 10000
        val request = standIn.mock.tapRequestConverter.encode(InterfaceService.R.getAppName.resolveParameters().toFrame())
        assertArrayEquals(standIn.mock.resolve(request), protocol.send(request))
        protocol.disconnect()
    }
}
