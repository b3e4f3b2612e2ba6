package com.gartaria.android.device.socket;

import android.os.AsyncTask;
import android.util.Log;

import com.gartaria.android.core.util.Helper;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Accepts client sockets and relays the data received from one client to all other connected clients.
 */
public class BroadcastMessageHandler  extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "BroadcastMessageHandler";
    private static final int TIMEOUT_SOCKET = 1000;
    /**
     * A single read takes at most this many bytes, so a longer message is relayed in several
     * pieces.
     */
    private static final int BUFFER_LENGTH = 1240;
    private final DefaultSocketServer server;

    private List<Socket> mSockets;

    public BroadcastMessageHandler(DefaultSocketServer server) {
        super();
        this.server = server;
        mSockets = new CopyOnWriteArrayList<>();
    }

    /**
     * Blocks until a client connects. The socket is added to the relay list before it is read
     * from.
     */
    protected Socket getNextSocket() throws IOException {
        Socket socket = server.getSocketServer().accept();
        socket.setPerformancePreferences(2, 1, 0);
        socket.setKeepAlive(true);
        // A read then fails after 1000 ms with no data; the read loop logs it and tries again on
        // the same socket. Any other read error closes the socket.
        socket.setSoTimeout(TIMEOUT_SOCKET);

        mSockets.add(socket);
        return socket;
    }

    protected void readSocket(final Socket socket) {
        byte[] buffer = new byte[BUFFER_LENGTH];
        int nbBytes;
        while ((socket != null) && (!socket.isClosed())) {
                try {
                    nbBytes = socket.getInputStream().read(buffer);
                    Log.d(TAG, "Received bytes: " + nbBytes);
                    // A return of -1 at end of stream, or 0, closes the socket and ends the loop.
                    if (nbBytes > 0) {
                        Log.d(TAG, "Socket relay received: payload = " + Helper.ByteArrayToHexString(buffer, nbBytes) + ", length = " + nbBytes);
                        // Copying only the bytes just read keeps stale data from earlier, longer
                        // reads out of the relay.
                        byte[] data = new byte[nbBytes]; // Extract valid payload data
                        System.arraycopy(buffer, 0, data, 0, nbBytes);
                        broadcastData(socket, data);
                    } else {
                        Log.d(TAG, "Client has closed the mSocket");
                        socket.close();
                    }
                } catch (SocketTimeoutException e) {
                    Log.e(TAG, "ReadSocket exception: " + e.getMessage(), e);
                } catch (IOException e) {
                    Log.e(TAG, "ReadSocket exception: " + e.getMessage(), e);
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Invalid command type: " + e.getMessage(), e);
                }
        }
        mSockets.remove(socket);
    }

    /**
     * A write failure on one receiver is logged and the payload still goes to the later receivers.
     */
    private void broadcastData(Socket originalSocket, byte[] data) {
        Log.d(TAG, "Broadcasting bytes: " + data.length + " " + Helper.ByteArrayToHexString(data));
        for (Socket socket : mSockets) {
            if (originalSocket.equals(socket)) {
                continue;
            }

            if (socket.isClosed()) {
                Log.w(TAG, "Socket is closed: " + socket);
                continue;
            }

            Log.d(TAG, "Sending data to " + socket);
            try {
                socket.getOutputStream().write(data);
                socket.getOutputStream().flush();
            } catch (IOException e) {
                Log.e(TAG, "Cannot send to " + socket + " due to error: " + e.getMessage(), e);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.d(TAG, "doInBackground start");
        // Cancelling does not unblock accept; the loop checks it between clients. Each client is
        // read on its own thread, which cancelling does not stop.
        while (!isCancelled()) {
            try {
                final Socket socket = getNextSocket();
                new Thread(() -> readSocket(socket)).start();
            } catch (IOException e) {
                Log.e(TAG, "Error mSocket: ", e);
            }
        }
        Log.d(TAG, "doInBackground end");
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.d(TAG, "Socket finish...");
    }
}
