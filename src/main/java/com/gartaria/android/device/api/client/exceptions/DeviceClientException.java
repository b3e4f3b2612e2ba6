/*
 * Client exception that keeps its own cause field.
 */
package com.gartaria.android.device.api.client.exceptions;

public class DeviceClientException extends Exception {
    /**
     * getCause reads only this field, so a cause given through Throwable.initCause is not
     * reported.
     */
    private Throwable cause;

    public DeviceClientException(String s) {
        super(s);
    }

    public DeviceClientException(Exception e) {
        this(e.getMessage(), e);
    }

    public DeviceClientException(String s, Exception e) {
        // Calls this(s), so the superclass is built without a cause and the field holds it
        // instead.
        this(s);
        this.cause = e;
    }

    public void setCause(final Throwable cause) {
        this.cause = cause;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }
}
