/*
 * A GartaRiaComException subtype built from either a message or a cause; it adds no state of its
 * own.
 */
package com.gartaria.android.communication.client.impl.protocol.exception;

public class AdapterNotAvailableException extends GartaRiaComException {

    public AdapterNotAvailableException(String message) {
        super(message);
    }

    public AdapterNotAvailableException(Throwable cause) {
        super(cause);
    }
}
