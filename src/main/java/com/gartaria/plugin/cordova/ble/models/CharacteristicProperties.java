/*
 * Decodes the Android GATT characteristic property bitmask into named booleans.
 */
package com.gartaria.plugin.cordova.ble.models;

import android.bluetooth.BluetoothGattCharacteristic;

public class CharacteristicProperties {
    public boolean broadcast;
    public boolean read;
    public boolean writeWithoutResponse;
    public boolean write;
    public boolean notify;
    public boolean indicate;
    public boolean authenticatedSignedWrites;
    public boolean reliableWrite;
    public boolean writableAuxiliaries;


    /**
     * Package-private, so it is built inside this package, as ServiceDescription does from
     * getProperties(); each flag masks its bit and tests for non-zero, so a mask holding only
     * PROPERTY_READ and PROPERTY_NOTIFY gives read and notify true and every other assigned flag
     * false.
     */
    CharacteristicProperties(int properties) {
        read = (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
        write = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0;
        writeWithoutResponse = (properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0;
        indicate = (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0;
        notify = (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
        broadcast = (properties & BluetoothGattCharacteristic.PROPERTY_BROADCAST) != 0;
        authenticatedSignedWrites = (properties & BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE) != 0;
    }
}
