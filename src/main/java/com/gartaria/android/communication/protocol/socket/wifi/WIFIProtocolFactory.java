/*
 * Parcelable recipe for a WIFIProtocol that keeps the network's WifiConfiguration and the device's
 * host name. writeToParcel writes them in that order and the protected Parcel constructor reads
 * them back in the same order. create builds a new WIFIProtocol on each call, always on
 * SocketProtocol.DEFAULT_PORT, because no port is stored.
 */
package com.gartaria.android.communication.protocol.socket.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;
import com.gartaria.android.communication.protocol.socket.SocketProtocol;

/**
 * Creates a Wi-Fi protocol to the Tap at the given address on its Wi-Fi network.
 */
public class WIFIProtocolFactory implements ProtocolFactory<WIFIProtocol> {

    public static final Parcelable.Creator<WIFIProtocolFactory> CREATOR = new Parcelable.Creator<WIFIProtocolFactory>() {
        @Override
        public WIFIProtocolFactory createFromParcel(Parcel in) {
            return new WIFIProtocolFactory(in);
        }

        @Override
        public WIFIProtocolFactory[] newArray(int size) {
            return new WIFIProtocolFactory[size];
        }
    };

    private final WifiConfiguration configuration;
    private final String hostname;

    public WIFIProtocolFactory(WifiConfiguration configuration, String hostname) {
        this.configuration = configuration;
        this.hostname = hostname;
    }

    protected WIFIProtocolFactory(Parcel in) {
        // The reads must follow writeToParcel's order: the configuration first, then the host
        // name.
        this(in.readParcelable(WifiConfiguration.class.getClassLoader()), in.readString());
    }

    /**
     * Returns the host name exactly as it was given, which need not be a numeric address.
     */
    public String getDeviceIp() {
        return hostname;
    }

    @Override
    public WIFIProtocol create(Context context) {
        return new WIFIProtocol(context, configuration, hostname, SocketProtocol.DEFAULT_PORT);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.WIFI;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(configuration, flags);
        dest.writeString(hostname);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
