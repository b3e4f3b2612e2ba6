/*
 * Holds a discovered NFC tag so that it can travel inside a Parcel, and builds an NFCProtocol on
 * that tag whenever create is called. The tag is the only state written to the parcel, and CREATOR
 * reads it back with the Tag class loader, so a factory rebuilt from a parcel creates its protocol
 * on the same tag it was given.
 */
package com.gartaria.android.communication.protocol.nfc;

import android.content.Context;
import android.nfc.Tag;
import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;

/**
 * Parcelable factory that creates an NFC protocol on the given tag.
 */
public class NFCProtocolFactory implements ProtocolFactory<NFCProtocol> {

    public static final Parcelable.Creator<NFCProtocolFactory> CREATOR
            = new Parcelable.Creator<NFCProtocolFactory>() {
        @Override
        public NFCProtocolFactory createFromParcel(Parcel in) {
            // Reads back the one tag written by writeToParcel; because nothing else is written,
            // this single read is the whole parcel layout.
            return new NFCProtocolFactory(in.readParcelable(Tag.class.getClassLoader()));
        }

        @Override
        public NFCProtocolFactory[] newArray(int size) {
            return new NFCProtocolFactory[size];
        }
    };

    public final Tag tag;

    public NFCProtocolFactory(Tag tag) {
        this.tag = tag;
    }

    @Override
    public NFCProtocol create(Context context) {
        return new NFCProtocol(tag);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.NFC;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(tag, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
