/*
 * Callback contract for a WebSocket server: start and stop notices, each binary message with the
 * socket it came from, and errors.
 */
package com.gartaria.android.device.socket;

import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;

public interface IServerCallback {
    public void onStart();
    public void onStop();
    public void onMessage(WebSocket socket, ByteBuffer bytes);
    public void onError(WebSocket socket, Exception ex);
}
