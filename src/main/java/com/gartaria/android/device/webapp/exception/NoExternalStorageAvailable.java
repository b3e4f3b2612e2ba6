/*
 * Reports that a path has no external storage, as an InvalidConfigAppException.
 */
package com.gartaria.android.device.webapp.exception;

public class NoExternalStorageAvailable extends InvalidConfigAppException {

    public NoExternalStorageAvailable(String path) {
        super("No external storage available for " + path);
    }
}
