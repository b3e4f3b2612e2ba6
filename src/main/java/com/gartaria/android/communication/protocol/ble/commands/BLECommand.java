/*
 * Pairs a BLE operation to run with the notifier that reports how it ended, both held in public
 * final fields set once.
 */
package com.gartaria.android.communication.protocol.ble.commands;

import com.gartaria.android.communication.protocol.ble.BLECommandRunnable;

public class BLECommand {
    public final BLECommandRunnable runnable;
    public final CommandCompletedNotifier notifier;

    public BLECommand(BLECommandRunnable runnable, CommandCompletedNotifier notifier) {
        this.runnable = runnable;
        this.notifier = notifier;
    }
}
