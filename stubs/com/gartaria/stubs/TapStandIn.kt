package com.gartaria.stubs

import com.gartaria.android.communication.client.impl.testing.MockProtocol
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import java.io.Closeable
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Stand-in for a Tap device reached over TCP or WebSocket (the device itself is not rebuilt): it
 * listens on loopback and answers each frame it receives with mock.resolve(frame).
 */
class TapStandIn(val mock: MockProtocol) : Closeable {

    /** Address of this machine that the transports are pointed at. */
    val host: String = InetAddress.getLoopbackAddress().hostAddress!!

    private val closeables = CopyOnWriteArrayList<Closeable>()

    /** Listens for TCP clients on a free port and returns it. */
    fun listenSocket(): Int {
        val server = ServerSocket(0, 50, InetAddress.getByName(host))
        closeables.add(server)
        thread(isDaemon = true) {
            while (true) {
                val client = try { server.accept() } catch (e: IOException) { break }
                closeables.add(client)
                thread(isDaemon = true) { answer(client) }
            }
        }
        return server.localPort
    }

    private fun answer(client: Socket) {
        val buffer = ByteArray(1024)
        while (true) {
            val count = try { client.getInputStream().read(buffer) } catch (e: IOException) { -1 }
            if (count < 0) return
            client.getOutputStream().write(mock.resolve(buffer.copyOf(count)))
        }
    }

    /** Listens for WebSocket clients on a free port and returns it. */
    fun listenWebSocket(): Int {
        val started = CountDownLatch(1)
        val server = object : WebSocketServer(InetSocketAddress(host, 0)) {
            override fun onStart() = started.countDown()
            override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {}
            override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {}
            override fun onMessage(conn: WebSocket, message: String) {}
            override fun onError(conn: WebSocket?, ex: Exception) {}
            override fun onMessage(conn: WebSocket, message: ByteBuffer) {
                val frame = ByteArray(message.remaining()).also { message.get(it) }
                conn.send(mock.resolve(frame))
            }
        }
        server.start()
        started.await(5, TimeUnit.SECONDS)
        closeables.add(Closeable { server.stop() })
        return server.port
    }

    override fun close() = closeables.forEach { it.close() }
}
