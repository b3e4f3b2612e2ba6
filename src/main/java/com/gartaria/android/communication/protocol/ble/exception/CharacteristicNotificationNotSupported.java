/*
 * Error for a characteristic that offers neither indication nor notification; the message names
 * its UUID.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGattCharacteristic;

public class CharacteristicNotificationNotSupported extends BLEComException {
    public CharacteristicNotificationNotSupported(BluetoothGattCharacteristic characteristic) {
        super("Characteristic " + characteristic.getUuid()+" does not support indication nor notification");
    }
}
