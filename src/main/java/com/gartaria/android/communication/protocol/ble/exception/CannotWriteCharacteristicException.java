/*
 * Error for a failed characteristic write. The message is fixed and names no UUID, so the
 * constructor never dereferences its arguments and accepts null for either.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

public class CannotWriteCharacteristicException extends BLEComException {
    private final BluetoothGattCharacteristic bluetoothGattCharacteristic;

    public CannotWriteCharacteristicException(BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        super("Cannot write data to BLE using characteristic.");
        this.bluetoothGattCharacteristic = bluetoothGattCharacteristic;
    }
}
