package com.gartaria.android.communication.client.impl.protocol;

/**
 * Connection status of a {@link ComProtocol}.
 */
public enum ConnectionState {
    /**
     * A normal cycle runs DISCONNECTED, CONNECTING, CONNECTED, DISCONNECTING, DISCONNECTED.
     */
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
