package com.gartaria.android.device.webapp.exception;

/**
 * The app path of a configuration cannot be turned into a URL.
 */
public class InvalidConfigAppException extends Exception {

    /**
     * This is a checked exception, so every caller must handle or declare it.
     */
    public InvalidConfigAppException(String message) {
        super(message);
    }
}
