/*
 * Error for a descriptor missing from a characteristic; both UUIDs appear in the message.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public class DescriptorNotAvailableException extends BLEComException {

    public DescriptorNotAvailableException(BluetoothGattCharacteristic characteristic, UUID qualifiedUuid) {
        super("Descriptor "+ qualifiedUuid +" for characteristic "+ characteristic.getUuid()+" not found");
    }
}
