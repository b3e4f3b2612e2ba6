/*
 * Error for a missing Bluetooth service; its UUID goes into the message and a private field.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import java.util.UUID;

public class ServiceNotAvailableException extends BLEComException {

    private final UUID serviceUUID;

    public ServiceNotAvailableException(UUID serviceUUID) {
        super("Bluetooth service " + serviceUUID + " is not available");
        this.serviceUUID = serviceUUID;
    }
}
