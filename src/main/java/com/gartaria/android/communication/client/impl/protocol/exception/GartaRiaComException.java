package com.gartaria.android.communication.client.impl.protocol.exception;

/**
 * Base of the errors raised while talking to a device.
 */
public class GartaRiaComException extends Exception {

    public GartaRiaComException() {
        super();
    }

    public GartaRiaComException(String message) {
        super(message);
    }

    public GartaRiaComException(Throwable cause) {
        super(cause);
    }
}
