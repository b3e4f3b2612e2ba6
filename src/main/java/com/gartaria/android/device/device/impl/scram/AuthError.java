/*
 * Checked authentication exception that carries an integer code from Code next to its message.
 */
package com.gartaria.android.device.device.impl.scram;

public class AuthError extends Exception {

    public interface Code {
        int INVALID_SERVER_PROOF    = 1;
        int SCRAM_DISABLED    = 2;
    }

    private final int code;

    public AuthError(int code, String message) {
        super(message);
        this.code = code;
    }


}
