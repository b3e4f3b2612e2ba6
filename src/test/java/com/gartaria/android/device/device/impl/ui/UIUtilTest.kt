package com.gartaria.android.device.device.impl.ui

import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.protocol.socket.SocketProtocolFactory
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocol
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocolFactory
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocolFactory
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocolMeta
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress

@RunWith(RobolectricTestRunner::class)
class UIUtilTest {

    @Test
    fun describesProtocolsAndFactories() {
        // The loopback address lets the expected strings be built from the same host the factories
        // use.
        val host = InetAddress.getLoopbackAddress().hostAddress!!
        val context = RuntimeEnvironment.getApplication()
        val socket = SocketProtocolFactory(host, 2000)
        val webSocket = WebSocketProtocolFactory(WebSocketProtocolMeta(host, 2001))
        val wifi = WIFIProtocolFactory(WIFIProtocol.createConfiguration("Tap_1A2B3", "WPA", null), host)

        assertEquals("tcp://$host:2000", UIUtil.protocolFactoryToDescription(socket))
        assertEquals("ws://$host:2001", UIUtil.protocolFactoryToDescription(webSocket))
        // A created protocol's description drops the scheme that its factory's description
        // carries.
        assertEquals("$host:2000", UIUtil.protocolToDescription(socket.create(context)))
        assertEquals("$host:2001", UIUtil.protocolToDescription(webSocket.create(context)))
        assertEquals("SSID: Tap_1A2B3", UIUtil.protocolToDescription(wifi.create(context)))
        assertEquals("", UIUtil.protocolToDescription(MockProtocol()))
    }
}
