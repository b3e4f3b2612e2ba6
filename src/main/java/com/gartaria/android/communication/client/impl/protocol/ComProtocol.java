package com.gartaria.android.communication.client.impl.protocol;

/**
 * A transport that carries Tap frames to a device and brings back its answers.
 */
public interface ComProtocol {

    void connect() throws Exception;

    void disconnect() throws Exception;

    boolean isConnected();

    /**
     * Writes the request and reads its answer.
     */
    byte[] send(byte[] data) throws Exception;

    /**
     * send calls write and then read under the send time-out; calling them directly has no
     * time-out.
     */
    void write(byte[] data) throws Exception;

    byte[] read() throws Exception;

    /**
     * Sends the data on another thread and hands the answer to event.
     */
    void sendAsync(byte[] data, IOnEvent<byte[]> event);

    HostProtocol getType();

    ConnectionState getConnectionStatus();

    Configuration getConfiguration();

    void addOnConnectionStatusChangeListener(OnConnectionStatusChangeListener listener);

    void removeOnConnectionStatusChangeListener(OnConnectionStatusChangeListener listener);

    void addOnErrorListener(OnErrorListener listener);

    void removeOnErrorListener(OnErrorListener listener);

    /**
     * Listens to data that arrives without being asked for.
     */
    void addOnMessageListener(IOnEvent<byte[]> listener);

    void removeOnMessageListener(IOnEvent<byte[]> listener);

    class Configuration {
        /**
         * Both are in milliseconds, with a default of 10 s; each call reads them when it starts.
         */
        public long connectionTimeoutMillis = 10000;
        public long sendTimeoutMillis = 10000;
    }

    interface OnConnectionStatusChangeListener {
        /**
         * The new state comes first, then the old one.
         */
        void onConnectionStatusChange(ConnectionState newState, ConnectionState oldState);
    }

    interface OnErrorListener {
        void onError(Throwable error);
    }

    interface IOnEvent<T> {
        void onEvent(T event);
    }
}
