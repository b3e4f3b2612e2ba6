/*
 * Reports a command's outcome as an integer status or an exception.
 */
package com.gartaria.plugin.cordova.ble.commands;

public interface CommandCompletedNotifier {
    void notifyResult(int status);
    void notifyError(Exception err);
}
