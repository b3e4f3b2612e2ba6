/*
 * Abstract checked exception that keeps the TapResponse behind the failure alongside its message;
 * subclasses decide how the message is built.
 */
package com.gartaria.android.device.device.impl.response;

public abstract class ResponseError extends Exception {
    private final TapResponse<?> response;

    public ResponseError(TapResponse<?> response, String message) {
        super(message);
        this.response = response;
    }

    public TapResponse<?> getResponse() {
        return this.response;
    }
}
