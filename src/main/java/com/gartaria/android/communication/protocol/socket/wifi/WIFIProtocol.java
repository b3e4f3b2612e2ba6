/*
 * Joins a Wi-Fi network, then talks to the device through an inner SocketProtocol on that network.
 * _connect adds and enables the stored WifiConfiguration, waits until the current connection
 * reports the same SSID, then copies the connection time-out to the socket and connects it.
 * Sending, writing and reading go to the socket, and the socket's messages and remote disconnects
 * are relayed to this protocol's own listeners, so callers see a single connection.
 */
package com.gartaria.android.communication.protocol.socket.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.gartaria.android.communication.client.impl.protocol.AbstractComProtocol;
import com.gartaria.android.communication.client.impl.protocol.ConnectionState;
import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.exception.AdapterNotAvailableException;
import com.gartaria.android.communication.client.impl.protocol.exception.ConnectionException;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;

/**
 * Joins the Tap's Wi-Fi network, then talks to the Tap over a TCP socket on it.
 */
public class WIFIProtocol extends AbstractComProtocol {

    /**
     * Interval between checks of the current SSID while waiting for association.
     */
    private static final long ASSOCIATION_POLL_MILLIS = 100;

    private final Context context;
    private final WifiConfiguration configuration;
    private final SocketProtocol socket;

    public WIFIProtocol(Context context, WifiConfiguration configuration, String hostname, int port) {
        this.context = context;
        this.configuration = configuration;
        this.socket = new SocketProtocol(hostname, port);
        // Registered once in the constructor, so the relays hold for every connect of this
        // instance.
        socket.addOnMessageListener(this::notifyNewMessage);
        // The Tap closing the socket ends this connection too
        socket.addOnConnectionStatusChangeListener((newState, oldState) -> {
            if (newState == ConnectionState.DISCONNECTED && isConnected()) {
                setConnectionStatus(ConnectionState.DISCONNECTED);
            }
        });
    }

    /**
     * A "WPA" network with a password gets it as pre-shared key; any other network is open.
     */
    public static WifiConfiguration createConfiguration(String ssid, String securityType, String password) {
        WifiConfiguration configuration = new WifiConfiguration();
        // WifiConfiguration takes a text SSID in double quotes; for example, Home is stored as
        // "Home".
        configuration.SSID = "\"" + ssid + "\"";
        // Any other security type, or WPA with a null password, takes the open branch with key
        // management NONE.
        if ("WPA".equals(securityType) && password != null) {
            configuration.preSharedKey = "\"" + password + "\"";
        } else {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        return configuration;
    }

    public String getSSID() {
        // Strips the quotes added by createConfiguration, so "Home" reads back as Home.
        return configuration.SSID.replace("\"", "");
    }

    @Override
    protected void _connect() throws Exception {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            throw new AdapterNotAvailableException("Wi-Fi is not available on this device");
        }
        // addNetwork returns -1 when the system does not accept the configuration.
        int networkId = wifiManager.addNetwork(configuration);
        if (networkId == -1) {
            throw new ConnectionException("Cannot add the Wi-Fi network " + getSSID());
        }
        wifiManager.enableNetwork(networkId, true);
        // Associated once the connection names the network; the connection time-out ends the wait.
        while (!configuration.SSID.equals(wifiManager.getConnectionInfo().getSSID())) {
            Thread.sleep(ASSOCIATION_POLL_MILLIS);
        }
        // Copied on each connect, so a change to this protocol's configuration reaches the inner
        // socket.
        socket.getConfiguration().connectionTimeoutMillis = protocolConfiguration.connectionTimeoutMillis;
        socket.connect();
    }

    @Override
    protected void _disconnect() throws Exception {
        socket.disconnect();
    }

    @Override
    public byte[] send(byte[] data) throws Exception {
        // The send time-out is copied before every send for the same reason; a failing send is
        // passed to the error listeners before it is rethrown.
        socket.getConfiguration().sendTimeoutMillis = protocolConfiguration.sendTimeoutMillis;
        try {
            return socket.send(data);
        } catch (Exception e) {
            notifyError(e);
            throw e;
        }
    }

    @Override
    public void write(byte[] data) throws Exception {
        socket.write(data);
    }

    @Override
    public byte[] read() throws Exception {
        return socket.read();
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.WIFI;
    }
}
