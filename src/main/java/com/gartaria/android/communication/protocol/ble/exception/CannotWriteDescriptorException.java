/*
 * Error for a failed descriptor write, carrying a fixed message and the descriptor in a private
 * field.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGattDescriptor;

public class CannotWriteDescriptorException extends BLEComException {

    private final BluetoothGattDescriptor descriptor;

    public CannotWriteDescriptorException(BluetoothGattDescriptor descriptor) {
        super("Write descriptor failed");
        this.descriptor = descriptor;
    }
}
