/*
 * Checked exception for a rejected command, whose message is the path.
 */
package com.gartaria.android.device.api.client.exceptions;

public class InvalidCommandException extends Exception {

    public InvalidCommandException(String path) {
        super(path);
    }

}
