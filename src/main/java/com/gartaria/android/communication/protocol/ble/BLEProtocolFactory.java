/*
 * Parcelable factory that turns a Bluetooth address into a BLEProtocol. Only the address crosses a
 * Parcel. The BluetoothDevice is looked up from the default adapter on the first create call and
 * cached in the public device field, which later create calls reuse.
 */
package com.gartaria.android.communication.protocol.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;
import com.gartaria.android.communication.client.impl.protocol.exception.AdapterNotAvailableException;

public class BLEProtocolFactory implements Parcelable, ProtocolFactory<BLEProtocol> {

    public static final Parcelable.Creator<BLEProtocolFactory> CREATOR
            = new Parcelable.Creator<BLEProtocolFactory>() {
        @Override
        public BLEProtocolFactory createFromParcel(Parcel in) {
            return new BLEProtocolFactory(in);
        }

        @Override
        public BLEProtocolFactory[] newArray(int size) {
            return new BLEProtocolFactory[size];
        }
    };
    public final String addressMac;
    public BluetoothDevice device; // TODO hold device;

    public BLEProtocolFactory(String address) {
        // Upper-casing makes equals and hashCode ignore the case of the given address and gives
        // getRemoteDevice the upper-case form it expects; a null address stays null.
        this.addressMac = address != null ? address.toUpperCase() : address;
    }

    protected BLEProtocolFactory(Parcel in) {
        // No upper-casing needed here, since the parceled value was written from the already
        // upper-cased field.
        addressMac = in.readString();
    }

    @Override
    public BLEProtocol create(Context context) throws AdapterNotAvailableException {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null)
            throw new AdapterNotAvailableException("Bluetooth adapter is not available on this device");
        // A device set directly or cached by an earlier call takes precedence over the address.
        if (device == null)
            device = bluetoothAdapter.getRemoteDevice(addressMac);
        return new BLEProtocol(context, device);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.BLE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(addressMac);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BLEProtocolFactory that = (BLEProtocolFactory) o;

        // The device is resolved from the address, so the address alone decides equality.
        return addressMac != null ? addressMac.equals(that.addressMac) : that.addressMac == null;

    }

    @Override
    public int hashCode() {
        return addressMac != null ? addressMac.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Shows the resolved device's address once known, else the stored address.
        return "BLE " + (device != null ? device.getAddress() : addressMac);
    }
}
