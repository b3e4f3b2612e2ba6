/*
 * runWithin uses the long constructor, so the message states the limit, for example "Timeout after
 * 10000ms".
 */
package com.gartaria.android.communication.client.impl.protocol.exception;

public class TimeOutException extends GartaRiaComException {

    public TimeOutException(String message) {
        super(message);
    }

    public TimeOutException(long timeoutMillis) {
        super("Timeout after " + timeoutMillis + "ms");
    }
}
