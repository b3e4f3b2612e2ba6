package com.gartaria.android.communication.client.impl.protocol;

/**
 * Kind of transport a {@link ComProtocol} uses to reach the Tap.
 */
public enum HostProtocol {
    NFC,
    BLE,
    WIFI,
    SOCKET,
    WEBSOCKET,
    MQTT,
    MOCK
}
