/*
 * Checked exception for a malformed frame, with the message supplied by the caller.
 */
package com.gartaria.android.device.api.client.exceptions;

public class InvalidGartaRiaFrame  extends Exception {


    public InvalidGartaRiaFrame(String msg) {
        super(msg);
    }
}
