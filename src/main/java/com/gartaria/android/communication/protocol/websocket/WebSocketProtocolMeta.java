package com.gartaria.android.communication.protocol.websocket;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a WebSocket protocol connects: ws://host:port.
 */
public class WebSocketProtocolMeta implements Parcelable {

    public static final Creator<WebSocketProtocolMeta> CREATOR = new Creator<WebSocketProtocolMeta>() {
        @Override
        public WebSocketProtocolMeta createFromParcel(Parcel in) {
            // The order has to mirror writeToParcel; swapping these reads would misread the
            // parcel.
            return new WebSocketProtocolMeta(in.readString(), in.readInt());
        }

        @Override
        public WebSocketProtocolMeta[] newArray(int size) {
            return new WebSocketProtocolMeta[size];
        }
    };

    private final String host;
    private final int port;

    public WebSocketProtocolMeta(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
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
