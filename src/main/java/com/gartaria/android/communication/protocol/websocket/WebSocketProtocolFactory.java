/*
 * Parcelable recipe for a WebSocketProtocol that holds one WebSocketProtocolMeta. writeToParcel
 * writes it as a nested Parcelable and CREATOR reads it back with that class's loader. create
 * gives a new protocol sharing the same meta on each call.
 */
package com.gartaria.android.communication.protocol.websocket;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;

/**
 * Creates a WebSocket protocol to the server its meta names.
 */
public class WebSocketProtocolFactory implements ProtocolFactory<WebSocketProtocol> {

    public static final Parcelable.Creator<WebSocketProtocolFactory> CREATOR = new Parcelable.Creator<WebSocketProtocolFactory>() {
        @Override
        public WebSocketProtocolFactory createFromParcel(Parcel in) {
            // The meta is read through its own CREATOR, so its host and port come back in the
            // order WebSocketProtocolMeta wrote them.
            return new WebSocketProtocolFactory(in.readParcelable(WebSocketProtocolMeta.class.getClassLoader()));
        }

        @Override
        public WebSocketProtocolFactory[] newArray(int size) {
            return new WebSocketProtocolFactory[size];
        }
    };

    private final WebSocketProtocolMeta meta;

    public WebSocketProtocolFactory(WebSocketProtocolMeta meta) {
        this.meta = meta;
    }

    public WebSocketProtocolMeta getMeta() {
        return meta;
    }

    @Override
    public WebSocketProtocol create(Context context) {
        return new WebSocketProtocol(meta);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.WEBSOCKET;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(meta, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
