/*
 * Checked exception whose message is the string passed in.
 */
package com.gartaria.android.device.api.client.exceptions;

public class NotATapDeviceException extends Exception {

    public NotATapDeviceException(String path) {
        super(path);
    }

}
