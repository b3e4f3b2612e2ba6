/*
 * Runs a WebSocket server on a host and port and passes its start, stop, binary messages and
 * errors on to one IServerCallback, while opened and closed connections and text messages are only
 * logged. setCallbacks has to come before startAsync, since onStart, onMessage, onError and stop
 * call the callback without a null check. broadcast sends raw bytes to each current connection
 * that a Filter lets through.
 */
package com.gartaria.android.device.socket;

import android.util.Log;

import com.gartaria.android.core.filter.Filter;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * A WebSocket server handing its events to an IServerCallback.
 */
public class WebSocketServer extends org.java_websocket.server.WebSocketServer {

    private static final String TAG = "WebSocketServer";

    private IServerCallback callbacks;

    /**
     * Instances are made only through create, which builds the socket address from host and port.
     */
    private WebSocketServer(InetSocketAddress address) {
        super(address);
    }

    public static WebSocketServer create(String host, int port) {
        return new WebSocketServer(new InetSocketAddress(host, port));
    }

    public void setCallbacks(IServerCallback callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The server runs on its own thread.
     */
    public void startAsync() {
        start();
    }

    /**
     * Sends the payload to every connection that the filter does not filter.
     */
    public void broadcast(byte[] payload, Filter<WebSocket> filter) {
        // getConnections is read on each call, so a client that joined after the previous
        // broadcast also gets the payload; isFiltered returning true skips that connection.
        for (WebSocket connection : getConnections()) {
            if (!filter.isFiltered(connection)) {
                connection.send(payload);
            }
        }
    }

    @Override
    public void stop(int timeout, String closeMessage) throws InterruptedException {
        // The library's stop runs first, so onStop is reported only once the server has stopped;
        // if it throws InterruptedException, onStop is not called.
        super.stop(timeout, closeMessage);
        callbacks.onStop();
    }

    @Override
    public void onStart() {
        callbacks.onStart();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        Log.d(TAG, "New client connection: " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        Log.d(TAG, "Client connection closed: " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Log.w(TAG, "Text message ignored: " + message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        // Binary frames reach the callback as the library's ByteBuffer, unchanged.
        callbacks.onMessage(conn, message);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        callbacks.onError(conn, ex);
    }
}
