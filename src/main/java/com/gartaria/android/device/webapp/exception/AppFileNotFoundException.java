/*
 * Reports a missing app file by its absolute path, as an InvalidConfigAppException.
 */
package com.gartaria.android.device.webapp.exception;

import java.io.File;

public class AppFileNotFoundException extends InvalidConfigAppException {

    public AppFileNotFoundException(File file) {
        super("App file not found: " + file.getAbsolutePath());
    }
}
