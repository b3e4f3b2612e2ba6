/*
 * Error for an absent GATT service; the message embeds the UUID, printing "null" if none is given.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import java.util.UUID;

public class BluetoothGattServiceNotAvailableException extends BLEComException {
    public BluetoothGattServiceNotAvailableException(UUID svcUuid) {
        super("Bluetooth service " + svcUuid + " is null");
    }
}
