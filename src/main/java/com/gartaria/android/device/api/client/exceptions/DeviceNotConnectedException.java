/*
 * Client exception for a missing connection. The no-argument form supplies a default message.
 */
package com.gartaria.android.device.api.client.exceptions;

public class DeviceNotConnectedException extends DeviceClientException {

    public DeviceNotConnectedException(String s) {
        super(s);
    }
    
    public DeviceNotConnectedException() {
        super("Device is not connected.");
    }
}
