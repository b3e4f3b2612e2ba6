package com.gartaria.android.communication.protocol.ble.exception;

import com.gartaria.android.communication.client.impl.protocol.exception.GartaRiaComException;

/**
 * Common base for BLE errors, so callers can catch them as GartaRia communication errors.
 */
public class BLEComException extends GartaRiaComException {

    public BLEComException() {
        super();
    }

    public BLEComException(String s) {
        super(s);
    }

    public BLEComException(Throwable causedBy) {
        super(causedBy);
    }
}
