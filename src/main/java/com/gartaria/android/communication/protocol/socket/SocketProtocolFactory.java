/*
 * Parcelable recipe for a SocketProtocol that keeps only a host and a port. writeToParcel writes
 * them in that order and CREATOR reads them back in the same order, so the two must change
 * together. create builds a new, not yet connected protocol on each call, and getURI gives the
 * same endpoint as a tcp URI.
 */
package com.gartaria.android.communication.protocol.socket;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;

import java.net.URI;

/**
 * Creates a TCP socket protocol to a host and port.
 */
public class SocketProtocolFactory implements ProtocolFactory<SocketProtocol> {

    public static final Parcelable.Creator<SocketProtocolFactory> CREATOR = new Parcelable.Creator<SocketProtocolFactory>() {
        @Override
        public SocketProtocolFactory createFromParcel(Parcel in) {
            return new SocketProtocolFactory(in.readString(), in.readInt());
        }

        @Override
        public SocketProtocolFactory[] newArray(int size) {
            return new SocketProtocolFactory[size];
        }
    };

    private final String host;
    private final int port;

    public SocketProtocolFactory(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public URI getURI() {
        return URI.create("tcp://" + host + ":" + port);
    }

    @Override
    public SocketProtocol create(Context context) {
        return new SocketProtocol(host, port);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.SOCKET;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(host);
        dest.writeInt(port);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
