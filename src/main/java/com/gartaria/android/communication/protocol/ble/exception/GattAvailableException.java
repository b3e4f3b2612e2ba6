/*
 * BLE error that carries only the message supplied by the caller.
 */
package com.gartaria.android.communication.protocol.ble.exception;

public class GattAvailableException extends BLEComException {

    public GattAvailableException(String message) {
        super(message);
    }

}
