/*
 * Carries a protocol's type, connection state and description across a Parcel. state is
 * DISCONNECTED until it is set.
 */
package com.gartaria.android.communication.client.impl.protocol;

import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.core.util.ParcelableHelper;

/**
 * Type, connection state and description of a protocol, for display.
 */
public class ProtocolInfo implements Parcelable {

    public HostProtocol type;
    public ConnectionState state = ConnectionState.DISCONNECTED;
    public String description;

    public ProtocolInfo() {
    }

    /**
     * Reads in the same order that writeToParcel writes: type, state, then description. Changing
     * one order without the other makes the fields misread.
     */
    protected ProtocolInfo(Parcel in) {
        type = ParcelableHelper.readEnum(in, HostProtocol.class);
        state = ParcelableHelper.readEnum(in, ConnectionState.class);
        description = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableHelper.writeEnum(dest, type);
        ParcelableHelper.writeEnum(dest, state);
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this field to rebuild single instances and arrays on the receiving side.
     */
    public static final Creator<ProtocolInfo> CREATOR = new Creator<ProtocolInfo>() {
        @Override
        public ProtocolInfo createFromParcel(Parcel in) {
            return new ProtocolInfo(in);
        }

        @Override
        public ProtocolInfo[] newArray(int size) {
            return new ProtocolInfo[size];
        }
    };
}
