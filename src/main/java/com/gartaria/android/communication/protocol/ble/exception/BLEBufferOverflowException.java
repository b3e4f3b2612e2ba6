/*
 * BLE communication error whose only content is the caller's message.
 */
package com.gartaria.android.communication.protocol.ble.exception;

public class BLEBufferOverflowException extends BLEComException {
    public BLEBufferOverflowException(String msg) {
        super(msg);
    }
}
