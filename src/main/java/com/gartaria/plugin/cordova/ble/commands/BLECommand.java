/*
 * Pairs a runnable BLE operation with the notifier that reports its outcome, so both travel
 * together as one command.
 */
package com.gartaria.plugin.cordova.ble.commands;

import com.gartaria.android.communication.protocol.ble.BLECommandRunnable;

public class BLECommand {
    final public BLECommandRunnable runnable;
    final public CommandCompletedNotifier notifier;

    public BLECommand(BLECommandRunnable runnable, CommandCompletedNotifier notifier) {
        this.runnable = runnable;
        this.notifier = notifier;
    }
}
