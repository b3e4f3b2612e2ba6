/*
 * Carries frames over a TCP socket and tells answers from unsolicited data. _connect opens the
 * socket within the configured connection time-out and starts a reader thread running a
 * SocketConnectionHandler. Its callback puts data into the answers queue while send is waiting and
 * hands it to the message listeners otherwise. read takes from that queue, blocking until data
 * arrives.
 */
package com.gartaria.android.communication.protocol.socket;

import com.gartaria.android.communication.client.impl.protocol.AbstractComProtocol;
import com.gartaria.android.communication.client.impl.protocol.ConnectionState;
import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.exception.ProtocolNotConnectedException;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Tap frames over a TCP socket. Data that arrives while a send waits is its answer; any other data
 * goes to the message listeners.
 */
public class SocketProtocol extends AbstractComProtocol {

    public static final int DEFAULT_PORT = 2000;

    private final InetSocketAddress address;
    private final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();
    /**
     * Volatile because the reader thread checks it while the sending thread sets and clears it.
     */
    private volatile boolean waitingAnswer = false;
    private SocketConnectionHandler connection;

    public SocketProtocol(String host, int port) {
        this.address = new InetSocketAddress(host, port);
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    @Override
    protected void _connect() throws Exception {
        Socket socket = new Socket();
        socket.connect(address, (int) protocolConfiguration.connectionTimeoutMillis);
        final SocketConnectionHandler handler = new SocketConnectionHandler(socket, (origin, message) -> {
            if (waitingAnswer) {
                answers.add(message);
            } else {
                notifyNewMessage(message);
            }
        });
        connection = handler;
        new Thread(() -> {
            handler.run();
            // The far end closed the connection
            if (connection == handler && isConnected()) {
                setConnectionStatus(ConnectionState.DISCONNECTED);
            }
        }, "SocketProtocol").start();
    }

    @Override
    protected void _disconnect() {
        // Closing the socket ends the reader thread; clearing connection makes later writes throw
        // ProtocolNotConnectedException.
        connection.close();
        connection = null;
    }

    @Override
    public byte[] send(byte[] data) throws Exception {
        // Drops data left from an earlier exchange, so read returns only what arrives after this
        // send starts.
        answers.clear();
        waitingAnswer = true;
        try {
            return super.send(data);
        } finally {
            waitingAnswer = false;
        }
    }

    @Override
    public void write(byte[] data) throws Exception {
        // Read once into a local so that a disconnect on another thread cannot clear the field
        // between the null check and the send.
        SocketConnectionHandler handler = connection;
        if (handler == null) {
            throw new ProtocolNotConnectedException();
        }
        handler.send(data);
    }

    @Override
    public byte[] read() throws Exception {
        return answers.take();
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.SOCKET;
    }
}
