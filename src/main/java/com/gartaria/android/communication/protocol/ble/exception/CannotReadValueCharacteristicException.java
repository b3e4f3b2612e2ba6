/*
 * Error for a failed characteristic value read. The message names the characteristic's UUID, and
 * the GATT handle and characteristic are kept privately.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class CannotReadValueCharacteristicException extends BLEComException {

    private final BluetoothGatt gatt;
    private final BluetoothGattCharacteristic characteristic;

    public CannotReadValueCharacteristicException(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Calling getUuid here means a null characteristic fails while the exception is being
        // built.
        super("Cannot read value characteristic uuid " + characteristic.getUuid());
        this.gatt = gatt;
        this.characteristic = characteristic;
    }
}
