/*
 * Forwards a command's status or exception to a GATT-level callback that receives no
 * characteristic or descriptor.
 */
package com.gartaria.android.communication.protocol.ble.commands;

import com.gartaria.android.communication.protocol.ble.BLEProtocol;

public class GattOperationCompletedNotifier implements CommandCompletedNotifier {

    public final BLEProtocol.OnGattOperationCallback callback;

    public GattOperationCompletedNotifier(BLEProtocol.OnGattOperationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void notifyResult(int status) {
        // A null callback turns both notify methods into no-ops, so a command can be queued
        // without anyone listening.
        if(callback != null) {
            this.callback.onResult(status);
        }
    }

    @Override
    public void notifyError(Exception err) {
        if(callback != null) {
            this.callback.onError(err);
        }
    }
}
