/*
 * Parcelable pairing of a HostProtocol with Parcelable metadata specific to that protocol.
 * writeToParcel and the Parcel constructor must stay in the same order: class name, then metadata,
 * then protocol name. CREATOR sends unparcelling to that constructor. equals and hashCode combine
 * both fields.
 */
package com.gartaria.android.device.device.api;

import android.os.Parcel;
import android.os.ParcelFormatException;
import android.os.Parcelable;

import com.gartaria.android.communication.client.impl.protocol.HostProtocol;

public class ConnectionInfo<MetaDataType extends Parcelable> implements Parcelable {
    public final MetaDataType info;
    public final HostProtocol type;

    public ConnectionInfo(HostProtocol type, MetaDataType info) {
        this.type = type;
        this.info = info;
    }

    /**
     * Reads info with the class loader of the recorded class name. An unknown class becomes an
     * unchecked ParcelFormatException.
     */
    public ConnectionInfo(Parcel in) {
        String className = in.readString();
        try {
            this.info = in.readParcelable(Class.forName(className).getClassLoader());
            type = HostProtocol.valueOf(in.readString());
        } catch (ClassNotFoundException e) {
            throw new ParcelFormatException(e.getMessage());
        }
    }

    public MetaDataType getInfo() {
        return info;
    }

    @Override
    public String toString() {
        return "DeviceProtocolConnectInfo{" +
                "info=" + info +
                ", type=" + type +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ConnectionInfo that = (ConnectionInfo) o;

        return info.equals(that.info) && type == that.type;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public int hashCode() {
        int result = info.hashCode();
        result = 31 * result + type.hashCode();
        return result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(info.getClass().getName());
        parcel.writeParcelable(info, i);
        // The protocol is written with toString and read back with valueOf, so the two forms must
        // match.
        parcel.writeString(type.toString());
    }

    public static final Creator<ConnectionInfo> CREATOR = new Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel in) {
            return new ConnectionInfo(in);
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };

}
