/*
 * Marks an application id as belonging to an external application and carries that id in
 * packageName.
 */
package com.gartaria.android.device.webapp;

/**
 * Extends Throwable directly, so catch blocks for Exception do not catch it.
 */
public class ExternalApplicationException extends Throwable {
    public final String packageName;
    public ExternalApplicationException(String packageName) {
        super("This is an external application with id "+packageName);
        this.packageName = packageName;
    }
}
