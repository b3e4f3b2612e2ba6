package com.gartaria.android.communication.protocol.mqtt

import io.moquette.broker.Server
import java.net.ServerSocket
import java.util.Properties

/**
 * A real MQTT broker (moquette) in the test JVM, on a free port of this machine; the host is the
 * setting mqtt.broker.host.
 */
class LoopbackBroker {
    val host: String = System.getProperty("mqtt.broker.host", "localhost")
    /**
     * The port is picked when the object is built, so uri is known before start.
     */
    val port: Int = ServerSocket(0).use { it.localPort }
    val uri: String get() = "tcp://$host:$port"
    private val server = Server()

    fun start(): LoopbackBroker {
        server.startServer(Properties().apply {
            setProperty("host", host)
            setProperty("port", port.toString())
            // Only the TCP listener runs. Anonymous clients are accepted. With persistence off,
            // nothing carries over between starts.
            setProperty("websocket_port", "disabled")
            setProperty("allow_anonymous", "true")
            setProperty("persistence_enabled", "false")
        })
        return this
    }

    fun stop() = server.stopServer()
}
