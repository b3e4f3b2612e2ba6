/*
 * BLE error that carries only the message supplied by the caller.
 */
package com.gartaria.android.communication.protocol.ble.exception;

public class ManagerNotAvailableException extends BLEComException {

    public ManagerNotAvailableException(String msg) {
        super(msg);
    }
}
