package com.gartaria.android.communication.protocol.websocket;

import android.util.Log;

import com.gartaria.android.communication.client.impl.protocol.AbstractComProtocol;
import com.gartaria.android.communication.client.impl.protocol.ConnectionState;
import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.exception.ConnectionException;
import com.gartaria.android.communication.client.impl.protocol.exception.ProtocolNotConnectedException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Tap frames as binary WebSocket messages. A message that arrives while a send waits is its
 * answer; any other message goes to the message listeners.
 */
public class WebSocketProtocol extends AbstractComProtocol {

    private static final String TAG = "WebSocketProtocol";

    private final WebSocketProtocolMeta meta;
    private final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();
    /**
     * Volatile because the client library's thread reads it in onMessage while the sending thread
     * sets and clears it.
     */
    private volatile boolean waitingAnswer = false;
    private WebSocketClient client;

    public WebSocketProtocol(WebSocketProtocolMeta meta) {
        this.meta = meta;
    }

    public WebSocketProtocolMeta getMeta() {
        return meta;
    }

    @Override
    protected void _connect() throws Exception {
        URI uri = URI.create("ws://" + meta.getHost() + ":" + meta.getPort());
        client = new WebSocketClient(uri) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                Log.d(TAG, "Connected to " + uri);
            }

            @Override
            public void onMessage(String message) {
                Log.w(TAG, "Text message ignored: " + message);
            }

            @Override
            public void onMessage(ByteBuffer bytes) {
                // Copies only the bytes between position and limit, so a backing array larger than
                // the message does no harm.
                byte[] message = new byte[bytes.remaining()];
                bytes.get(message);
                if (waitingAnswer) {
                    answers.add(message);
                } else {
                    notifyNewMessage(message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                // remote is false when this side closed, as in _disconnect; only a close from the
                // server, while still marked connected, changes the state here.
                if (remote && isConnected()) {
                    setConnectionStatus(ConnectionState.DISCONNECTED);
                }
            }

            @Override
            public void onError(Exception ex) {
                Log.e(TAG, "WebSocket error: " + ex.getMessage(), ex);
            }
        };
        // connectBlocking returns false when the handshake fails or the time-out passes first,
        // which becomes a ConnectionException.
        if (!client.connectBlocking(protocolConfiguration.connectionTimeoutMillis, TimeUnit.MILLISECONDS)) {
            throw new ConnectionException("Cannot connect to " + uri);
        }
    }

    @Override
    protected void _disconnect() throws Exception {
        client.closeBlocking();
    }

    @Override
    public byte[] send(byte[] data) throws Exception {
        // Drops messages left from an earlier exchange, so read returns only what arrives after
        // this send starts.
        answers.clear();
        waitingAnswer = true;
        try {
            return super.send(data);
        } finally {
            waitingAnswer = false;
        }
    }

    @Override
    public void write(byte[] data) {
        // isOpen is false before the handshake ends and after a close, so a write at those times
        // throws ProtocolNotConnectedException.
        if (client == null || !client.isOpen()) {
            throw new ProtocolNotConnectedException();
        }
        client.send(data);
    }

    @Override
    public byte[] read() throws Exception {
        // Blocks until onMessage queues an answer.
        return answers.take();
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.WEBSOCKET;
    }
}
