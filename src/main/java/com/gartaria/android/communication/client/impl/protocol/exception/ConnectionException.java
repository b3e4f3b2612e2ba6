/*
 * A GartaRiaComException subtype. MQTTProtocol wraps MqttException and lost-connection causes in
 * it.
 */
package com.gartaria.android.communication.client.impl.protocol.exception;

public class ConnectionException extends GartaRiaComException {

    public ConnectionException(String message) {
        super(message);
    }

    public ConnectionException(Throwable cause) {
        super(cause);
    }
}
