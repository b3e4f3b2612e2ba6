/*
 * Error raised when notifications cannot be enabled for a characteristic; its UUID appears in the
 * message.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGattCharacteristic;

public class CannotSetCharacteristicNotification extends BLEComException {

    private final BluetoothGattCharacteristic characteristic;

    public CannotSetCharacteristicNotification(BluetoothGattCharacteristic characteristic) {
        // The characteristic must not be null, because its UUID is read while the message is
        // built.
        super("Cannot set characteristic notification for " + characteristic.getUuid());
        this.characteristic = characteristic;
    }
}
