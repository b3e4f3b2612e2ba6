/*
 * Error for a failed descriptor read. The message names the descriptor's UUID, and the GATT handle
 * and the descriptor itself are kept in private fields.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

public class CannotReadDescriptorCharacteristicException extends BLEComException 
{
    private final BluetoothGatt gatt;
    private final BluetoothGattDescriptor characteristic;

    public CannotReadDescriptorCharacteristicException(BluetoothGatt gatt, BluetoothGattDescriptor characteristic) {
        // The descriptor must not be null, since getUuid is called on it while the message is
        // built.
        super("Cannot read characteristic uuid "+characteristic.getUuid());
        this.gatt = gatt;
        this.characteristic = characteristic;
    }
}
