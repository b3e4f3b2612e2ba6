/*
 * Wraps one connected socket for one reader thread and any number of senders. run blocks on the
 * input stream and hands each chunk it reads to the Event callback, send writes and flushes a
 * payload, and close shuts the socket, which also makes a read blocked in run fail and end.
 */
package com.gartaria.android.communication.protocol.socket;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;

/**
 * One connected socket: run() reads until the connection ends and hands each read to the event as
 * one message; send writes a payload.
 */
public class SocketConnectionHandler implements Runnable {

    private static final String TAG = "SocketConnection";
    /**
     * A message is whatever one read returns, so data longer than this, or data split in transit,
     * reaches onMessage as several calls.
     */
    private static final int BUFFER_LENGTH = 1240;

    public interface Event {
        void onMessage(SocketConnectionHandler handler, byte[] message);
    }

    private final Socket socket;
    private final Event event;

    public SocketConnectionHandler(Socket socket, Event event) {
        this.socket = socket;
        this.event = event;
    }

    @Override
    public void run() {
        byte[] buffer = new byte[BUFFER_LENGTH];
        try {
            InputStream input = socket.getInputStream();
            int count;
            // End of stream returns -1 and stops the loop; each chunk is copied so the buffer can
            // be reused by the next read.
            while ((count = input.read(buffer)) > 0) {
                event.onMessage(this, Arrays.copyOf(buffer, count));
            }
        } catch (IOException e) {
            Log.d(TAG, "Connection ended: " + e.getMessage());
        }
    }

    /**
     * Synchronized so that payloads sent from several threads are not interleaved on the stream.
     */
    public synchronized void send(byte[] payload) throws IOException {
        OutputStream output = socket.getOutputStream();
        output.write(payload);
        output.flush();
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            Log.d(TAG, "Cannot close properly: " + e.getMessage(), e);
        }
    }
}
