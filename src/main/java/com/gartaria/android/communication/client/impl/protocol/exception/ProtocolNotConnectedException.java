/*
 * Unchecked, being an IllegalStateException, and it always carries the same message.
 */
package com.gartaria.android.communication.client.impl.protocol.exception;

public class ProtocolNotConnectedException extends IllegalStateException {

    public ProtocolNotConnectedException() {
        super("Protocol is not connected");
    }
}
