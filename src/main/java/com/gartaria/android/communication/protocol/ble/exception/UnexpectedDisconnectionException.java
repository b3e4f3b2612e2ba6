/*
 * Error with no arguments and a fixed message, reporting an unexpected BLE disconnection.
 */
package com.gartaria.android.communication.protocol.ble.exception;

public class UnexpectedDisconnectionException extends BLEComException {
    public UnexpectedDisconnectionException() {
        super("Unexpected BLE disconnection");
    }
}
