/*
 * Provides each transport with a connection state machine, listener lists, and time-limited
 * connect, disconnect and send. Each blocking step is handed to runWithin. runWithin runs it on a
 * shared pool and makes the calling thread wait at most the configured time. connect goes through
 * CONNECTING to CONNECTED, or falls back to DISCONNECTED when _connect fails or times out.
 * disconnect goes through DISCONNECTING and always ends DISCONNECTED. setConnectionStatus notifies
 * status listeners only on a real change, and flags a drop to DISCONNECTED that disconnect did not
 * ask for.
 */
package com.gartaria.android.communication.client.impl.protocol;

import android.util.Log;

import com.gartaria.android.communication.client.impl.protocol.exception.TimeOutException;
import com.gartaria.android.core.util.ListenerList;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Base of the protocols: connection status and its listeners, and connect, disconnect and send
 * bounded by the configured time-outs. Subclasses give _connect, _disconnect, write and read.
 */
public abstract class AbstractComProtocol implements ComProtocol {

    private static final String TAG = "AbstractComProtocol";

    /**
     * Shared by all instances. Daemon threads keep a task stuck in I/O from holding the process
     * open, and the cached pool gives concurrent sends and sendAsync tasks their own threads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ComProtocol");
        thread.setDaemon(true);
        return thread;
    });

    protected Configuration protocolConfiguration = new Configuration();

    private volatile ConnectionState connectionStatus = ConnectionState.DISCONNECTED;
    /**
     * Set by disconnect and cleared by connect. setConnectionStatus reads it to tell a requested
     * disconnection from a lost one.
     */
    private volatile boolean disconnectRequested = false;
    private volatile boolean unwantedDisconnection = false;

    private final ListenerList<OnConnectionStatusChangeListener> connectionStatusListeners = new ListenerList<>();
    private final ListenerList<OnErrorListener> errorListeners = new ListenerList<>();
    private final ListenerList<IOnEvent<byte[]>> messageListeners = new ListenerList<>();

    protected abstract void _connect() throws Exception;

    protected abstract void _disconnect() throws Exception;

    @Override
    public void connect() throws Exception {
        // Only CONNECTED returns early, so a call while CONNECTING or DISCONNECTING starts a new
        // attempt.
        if (isConnected()) {
            return;
        }
        // Both flags are cleared first, so a disconnect before this attempt neither masks nor
        // marks as unwanted a later drop of this connection.
        disconnectRequested = false;
        unwantedDisconnection = false;
        setConnectionStatus(ConnectionState.CONNECTING);
        try {
            runWithin(() -> {
                _connect();
                return null;
            }, protocolConfiguration.connectionTimeoutMillis);
        } catch (Exception e) {
            // This step runs after a failed or timed-out attempt and moves the state from
            // CONNECTING to DISCONNECTED. Because the old state is neither CONNECTED nor
            // DISCONNECTING, setConnectionStatus does not flag the drop as unwanted.
            setConnectionStatus(ConnectionState.DISCONNECTED);
            notifyError(e);
            throw e;
        }
        setConnectionStatus(ConnectionState.CONNECTED);
    }

    @Override
    public void disconnect() throws Exception {
        // Only DISCONNECTED returns early, so a protocol still CONNECTING can be disconnected.
        if (connectionStatus == ConnectionState.DISCONNECTED) {
            return;
        }
        // Set before the state changes, so the DISCONNECTED reached in finally is not counted as
        // unwanted.
        disconnectRequested = true;
        setConnectionStatus(ConnectionState.DISCONNECTING);
        try {
            runWithin(() -> {
                _disconnect();
                return null;
            }, protocolConfiguration.connectionTimeoutMillis);
        } finally {
            // Because this sits in finally, the state ends DISCONNECTED even when _disconnect
            // throws or times out. That exception still reaches the caller, but it is not passed
            // to the error listeners.
            setConnectionStatus(ConnectionState.DISCONNECTED);
        }
    }

    @Override
    public boolean isConnected() {
        return connectionStatus == ConnectionState.CONNECTED;
    }

    @Override
    public byte[] send(byte[] data) throws Exception {
        try {
            // write and read run as one task under one limit. With the default 10000 ms, that
            // limit covers both the write and the wait for the answer.
            return runWithin(() -> {
                write(data);
                return read();
            }, protocolConfiguration.sendTimeoutMillis);
        } catch (Exception e) {
            notifyError(e);
            throw e;
        }
    }

    @Override
    public void sendAsync(byte[] data, IOnEvent<byte[]> event) {
        // Returns at once. On failure, event is never called, the error is logged here, and the
        // error listeners have already been notified inside send.
        executor.execute(() -> {
            try {
                event.onEvent(send(data));
            } catch (Exception e) {
                Log.e(TAG, "sendAsync failed: " + e.getMessage(), e);
            }
        });
    }

    /**
     * Runs the task on another thread and waits for it at most timeoutMillis; the task is
     * interrupted when the time is out.
     */
    private <T> T runWithin(Callable<T> task, long timeoutMillis) throws Exception {
        Future<T> future = executor.submit(task);
        try {
            return future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            // cancel(true) interrupts the worker so that a blocked read or connect can stop. The
            // caller then sees, for example, "Timeout after 10000ms".
            future.cancel(true);
            throw new TimeOutException(timeoutMillis);
        } catch (ExecutionException e) {
            // Rethrows the task's own exception, for example ConnectionException, instead of the
            // wrapper. A cause that is not an Exception stays wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof Exception) throw (Exception) cause;
            throw e;
        } catch (InterruptedException e) {
            // The waiting caller was interrupted, so the task is cancelled too rather than left
            // running unobserved.
            future.cancel(true);
            throw e;
        }
    }

    @Override
    public ConnectionState getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionState newState) {
        ConnectionState oldState = connectionStatus;
        // Setting the current state again notifies nobody.
        if (oldState == newState) {
            return;
        }
        // A drop from CONNECTED or DISCONNECTING without disconnect() is flagged unwanted, as with
        // MQTTProtocol's connectionLost. A failed connect coming from CONNECTING is not flagged.
        if (newState == ConnectionState.DISCONNECTED && !disconnectRequested
                && (oldState == ConnectionState.CONNECTED || oldState == ConnectionState.DISCONNECTING)) {
            unwantedDisconnection = true;
        }
        connectionStatus = newState;
        // Listeners run on the thread that called setConnectionStatus, which may be the caller or
        // a transport callback thread.
        connectionStatusListeners.notifyListeners(listener -> listener.onConnectionStatusChange(newState, oldState));
    }

    /**
     * True when the last disconnection was not asked for by disconnect().
     */
    public boolean isUnwantedDisconnection() {
        return unwantedDisconnection;
    }

    @Override
    public Configuration getConfiguration() {
        return protocolConfiguration;
    }

    /**
     * Hands data that arrived without being asked for to the message listeners.
     */
    protected void notifyNewMessage(byte[] message) {
        messageListeners.notifyListeners(listener -> listener.onEvent(message));
    }

    protected void notifyError(Throwable error) {
        errorListeners.notifyListeners(listener -> listener.onError(error));
    }

    @Override
    public void addOnConnectionStatusChangeListener(OnConnectionStatusChangeListener listener) {
        connectionStatusListeners.add(listener);
    }

    @Override
    public void removeOnConnectionStatusChangeListener(OnConnectionStatusChangeListener listener) {
        connectionStatusListeners.remove(listener);
    }

    @Override
    public void addOnErrorListener(OnErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void removeOnErrorListener(OnErrorListener listener) {
        errorListeners.remove(listener);
    }

    @Override
    public void addOnMessageListener(IOnEvent<byte[]> listener) {
        messageListeners.add(listener);
    }

    @Override
    public void removeOnMessageListener(IOnEvent<byte[]> listener) {
        messageListeners.remove(listener);
    }
}
