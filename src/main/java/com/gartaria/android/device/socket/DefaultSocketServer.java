/*
 * Runs a TCP server that accepts clients in a loop and gives each one its own
 * SocketConnectionHandler on a separate thread. Live handlers are kept in a shared synchronized
 * set, so broadcast can send a payload to every handler that a filter lets through. runAsync
 * starts run on a background thread. stopAsync closes the listening socket, which makes the
 * blocked accept throw and ends the loop; the finally block then reports the stop. Status moves
 * from PENDING to RUNNING once the port is bound, and to FINISHED when run exits for any reason.
 */
package com.gartaria.android.device.socket;

import android.os.AsyncTask;
import android.util.Log;

import com.gartaria.android.communication.protocol.socket.SocketConnectionHandler;
import com.gartaria.android.core.filter.Filter;
import com.gartaria.android.core.util.Helper;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * A server able to handle multiple clients.
 */
public class DefaultSocketServer {
    public static final int DEFAULT_SERVER_PORT = 2000;
    private static final String TAG = "SocketServer";

    public interface OnEventListener {
        void onStart();
        void onStop();
        void onError(Throwable error);
    }

    private OnEventListener eventListener;
    /**
     * Written by the accept loop and by each handler thread, and read by broadcast, so it is
     * synchronized; broadcast copies it before iterating.
     */
    private Set<SocketConnectionHandler> mConnections = Collections.synchronizedSet(new HashSet<>());
    private SocketConnectionHandler.Event listener;

    private Thread runThread;
    /**
     * PENDING until the port is bound, RUNNING while accepting, and FINISHED after run exits;
     * runAsync reads it to refuse a second start.
     */
    private AsyncTask.Status status = AsyncTask.Status.PENDING;
    private int port = DEFAULT_SERVER_PORT;

    /**
     * Created once by the constructor and handed out by getSocketServer; BroadcastMessageHandler
     * accepts clients on it directly.
     */
    private ServerSocket serverListener;

    public DefaultSocketServer() throws IOException {
        serverListener = new ServerSocket();
    }

    public DefaultSocketServer setPort(int port) {
        this.port = port;
        return this;
    }

    /**
     * Binds on all local addresses at the current port, so setPort must be called first; address
     * reuse is set before bind, where it takes effect.
     */
    public void connect() throws IOException {
        serverListener.setReuseAddress(true);
        serverListener.bind(new InetSocketAddress(port));
    }

    public DefaultSocketServer setSocketListener(SocketConnectionHandler.Event listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Blocks the calling thread and returns only by exception. If bind fails, onStart is skipped
     * but the finally block still calls onStop, so listeners get onStop and status becomes
     * FINISHED although onStart never ran.
     */
    public void run() throws IOException {
        Log.d(TAG, "run on port " + port);
        try {
            connect();
            onStart();

            while (true) {

                Log.d(TAG, "Waiting for client connection...");
                // Blocks until a client connects; when stopAsync closes serverListener, this
                // throws a SocketException, and that is how the loop ends.
                final Socket socket = serverListener.accept();
                Log.d(TAG, "New client connection: " + socket);
                final SocketConnectionHandler socketConnectionHandler = new SocketConnectionHandler(socket, listener);

                Thread newConnectionThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns when the connection ends; the handler is then closed and removed
                        // from the set.
                        socketConnectionHandler.run();
                        // Connection stopped
                        terminateSocketHandler(socketConnectionHandler);
                    }
                });
                // Added before the thread starts, so a handler that ends very quickly is still
                // removed.
                mConnections.add(socketConnectionHandler);
                newConnectionThread.start();
            }
        } finally {
            onStop();
        }

    }

    private void onStart() {
        Log.i(TAG, "Server is running");
        status = AsyncTask.Status.RUNNING;
        if (eventListener != null)
            eventListener.onStart();
    }

    /**
     * Closing the socket is what unblocks accept, since the interrupt alone does not. Does nothing
     * for a server started by calling run directly, because only runAsync sets runThread.
     */
    public void stopAsync() {
        Log.d(TAG, "Ask for async server stop");
        if (runThread != null && runThread.isAlive()) {
            safeCloseSocket();
            runThread.interrupt();
        }
    }

    private void safeCloseSocket() {
        if ((serverListener != null) && (!serverListener.isClosed())) {
            try {
                serverListener.close();
            } catch (IOException e) {
                Log.d(TAG, "Cannot close properly: " + e.getMessage(), e);
            }
        }
    }

    private void onStop() {
        Log.i(TAG, "Server is stopped");
        status = AsyncTask.Status.FINISHED;
        safeCloseSocket();
        if (eventListener != null)
            eventListener.onStop();
    }

    /**
     * Can run twice for one handler, once from broadcast on a send failure and again when its
     * thread ends; removing a handler that is already gone leaves the set unchanged.
     */
    public void terminateSocketHandler(SocketConnectionHandler connection) {
        Log.i(TAG, "Removing handler: " + connection + "...");
        connection.close();
        mConnections.remove(connection);
    }

    public void broadcast(byte[] payload, Filter<SocketConnectionHandler> filter) {
        Log.d(TAG, "broadcast 0x" + Helper.ByteArrayToHexString(payload) + " to other connections");
        // Iterate over a copy: failing connections are removed from the set inside the loop
        for (SocketConnectionHandler connection : new ArrayList<>(mConnections)) {
            // A true result from the filter skips the connection.
            if (filter.isFiltered(connection)) {
                    Log.d(TAG, "    - connection " + connection + " is filtered");
                    continue;
            }
            try {
                Log.d(TAG, "    - sending to " + connection);
                connection.send(payload);
            } catch (IOException e) {
                Log.e(TAG, "    - Cannot broadcast to mSocket: " + connection + " due to error: " + e.getMessage(), e);
                terminateSocketHandler(connection);
            }
        }
    }

    public DefaultSocketServer setEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    /**
     * A RUNNING status or a live thread stops a second start.
     */
    public void runAsync() {
        if (status == AsyncTask.Status.RUNNING) {
            Log.w(TAG, "Server is already running");
            return;
        }

        if (runThread != null && runThread.isAlive()) {
            Log.wtf(TAG, "Server is already running");
            return;
        }

        Log.d(TAG, "ask for async server start");

        runThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DefaultSocketServer.this.run();
                } catch (BindException ex) {
                    if (eventListener != null)
                        eventListener.onError(ex);
                } catch (SocketException ex) {
                    Log.w(TAG, "Ignoring error: " + ex.getMessage(), ex);
                } catch (Exception e) {
                    Log.e(TAG, "Server crashed: " + e.getMessage(), e);
                    if (eventListener != null)
                        eventListener.onError(e);
                }
            }
        });
        runThread.start();
    }

    public AsyncTask.Status getStatus() {
        return status;
    }

    public ServerSocket getSocketServer() {
        return serverListener;
    }

    public int getPort() {
        return port;
    }
}
