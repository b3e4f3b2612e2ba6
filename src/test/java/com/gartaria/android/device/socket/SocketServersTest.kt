/*
 * Checks that the socket server, the WebSocket server and BroadcastMessageHandler each pass one
 * client's data to every other client but not back to the sender. In the two server tests, the
 * message callback counts "hello" frames on `joined` and broadcasts every other frame with a
 * filter that names the sender. Each client feeds its received frames into its own queue, so
 * assertions can poll with a timeout instead of sleeping. The `started` and `stopped` latches are
 * released by the servers' lifecycle callbacks.
 */
package com.gartaria.android.device.socket

import android.os.AsyncTask
import com.gartaria.android.communication.client.impl.protocol.ComProtocol
import com.gartaria.android.communication.protocol.socket.SocketConnectionHandler
import com.gartaria.android.communication.protocol.socket.SocketProtocol
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocol
import com.gartaria.android.communication.protocol.websocket.WebSocketProtocolMeta
import org.java_websocket.WebSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketException
import java.nio.ByteBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SocketServersTest {

    private val host = InetAddress.getLoopbackAddress().hostAddress!!
    /**
     * Port 0 picks a free port, which is released at once so the server under test can bind it.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val hello = "hello"
    /**
     * One count per client hello: reaching zero means the server has heard from all three
     * connections before any data is sent.
     */
    private val joined = CountDownLatch(3)
    private val started = CountDownLatch(1)
    private val stopped = CountDownLatch(1)

    /** The clients say hello, then the first one sends data: only the two others receive it. */
    private fun assertBroadcastReachesTheOthers(clients: List<ComProtocol>) {
        // Listeners are attached before connect, so no frame can arrive before its queue exists.
        val received = clients.map { client ->
            LinkedBlockingQueue<String>().also { queue -> client.addOnMessageListener { queue.add(String(it)) } }
        }
        clients.forEach {
            it.connect()
            it.write(hello.toByteArray())
        }
        // Only after all three hellos is the server known to hold every connection, so the
        // broadcast cannot miss one.
        assertTrue(joined.await(5, TimeUnit.SECONDS))
        clients[0].write("data".toByteArray())
        assertEquals("data", received[1].poll(5, TimeUnit.SECONDS))
        assertEquals("data", received[2].poll(5, TimeUnit.SECONDS))
        // A short wait is enough here: the sender's queue must stay empty, because the broadcast
        // filter skips the connection the data came from.
        assertNull(received[0].poll(300, TimeUnit.MILLISECONDS))
        clients.forEach { it.disconnect() }
    }

    @Test
    fun socketServerBroadcastsToAllButTheFilteredConnection() {
        // `lateinit var` lets the socket listener built inside this expression call `broadcast` on
        // the server it is being attached to.
        lateinit var server: DefaultSocketServer
        server = DefaultSocketServer().setPort(port)
            .setEventListener(object : DefaultSocketServer.OnEventListener {
                override fun onStart() = started.countDown()
                override fun onStop() = stopped.countDown()
                override fun onError(error: Throwable) {}
            })
            .setSocketListener(SocketConnectionHandler.Event { handler, message ->
                if (String(message) == hello) joined.countDown() else server.broadcast(message) { it == handler }
            })
        server.runAsync()
        assertTrue(started.await(5, TimeUnit.SECONDS))
        // The server runs as an AsyncTask, so its status shows whether runAsync really started it.
        assertEquals(AsyncTask.Status.RUNNING, server.status)

        assertBroadcastReachesTheOthers(List(3) { SocketProtocol(host, port) })

        server.stopAsync()
        assertTrue(stopped.await(5, TimeUnit.SECONDS))
        // After stopAsync and onStop the task is expected to have finished, not merely to be
        // waiting.
        assertEquals(AsyncTask.Status.FINISHED, server.status)
    }

    @Test
    fun webSocketServerBroadcastsToAllButTheFilteredConnection() {
        val server = WebSocketServer.create(host, port)
        server.setCallbacks(object : IServerCallback {
            override fun onStart() = started.countDown()
            override fun onStop() = stopped.countDown()
            override fun onError(socket: WebSocket?, ex: Exception) {}
            override fun onMessage(socket: WebSocket, bytes: ByteBuffer) {
                // Copies the bytes from the buffer's position up to its limit, which is the whole
                // frame.
                val message = ByteArray(bytes.remaining()).also { bytes.get(it) }
                if (String(message) == hello) joined.countDown() else server.broadcast(message) { it == socket }
            }
        })
        server.startAsync()
        assertTrue(started.await(5, TimeUnit.SECONDS))

        assertBroadcastReachesTheOthers(List(3) { WebSocketProtocol(WebSocketProtocolMeta(host, port)) })

        server.stop()
        assertTrue(stopped.await(5, TimeUnit.SECONDS))
    }

    @Test
    fun broadcastMessageHandlerRelaysAClientsDataToTheOthers() {
        val server = DefaultSocketServer().setPort(port)
        // The server socket is opened here, before the handler runs on the thread pool, so the
        // clients below can connect while the handler accepts them.
        server.connect()
        val handler = BroadcastMessageHandler(server).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        val clients = List(3) { SocketProtocol(host, port) }
        val received = clients.map { client ->
            LinkedBlockingQueue<String>().also { queue -> client.addOnMessageListener { queue.add(String(it)) } }
        }
        clients.forEach { it.connect() }
        // A fourth, raw connection that never writes; it exists only to be reset later.
        val resetting = Socket(host, port)
        // lets the handler accept every client
        Thread.sleep(500)
        clients[0].write("data".toByteArray())
        assertEquals("data", received[1].poll(5, TimeUnit.SECONDS))
        assertEquals("data", received[2].poll(5, TimeUnit.SECONDS))
        assertNull(received[0].poll(300, TimeUnit.MILLISECONDS))

        // A client that resets its connection is closed and dropped: its read error is logged once
        resetting.setSoLinger(true, 0)
        resetting.close()
        val resets = { ShadowLog.getLogsForTag("BroadcastMessageHandler").count { it.throwable is SocketException } }
        // Waits up to 100 × 50 ms = 5 s for the first logged reset.
        repeat(100) { if (resets() == 0) Thread.sleep(50) }
        // The extra 300 ms leaves room for a second log of the same failure, which would show that
        // the connection was not dropped after the error.
        Thread.sleep(300)
        assertEquals(1, resets())

        // The handler is cancelled before the server socket is closed, and the clients are
        // disconnected last.
        handler.cancel(true)
        server.socketServer.close()
        clients.forEach { it.disconnect() }
    }
}
