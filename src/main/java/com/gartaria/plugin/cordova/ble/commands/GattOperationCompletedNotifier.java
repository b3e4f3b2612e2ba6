/*
 * Forwards a command's status or error straight to a GATT operation callback, with no
 * characteristic or descriptor attached.
 */
package com.gartaria.plugin.cordova.ble.commands;

import com.gartaria.android.communication.protocol.ble.BLEProtocol;

public class GattOperationCompletedNotifier implements CommandCompletedNotifier {
    final public BLEProtocol.OnGattOperationCallback callback;

    public GattOperationCompletedNotifier(BLEProtocol.OnGattOperationCallback callback) {
        this.callback = callback;
    }

    /**
     * Nothing is reported when the callback is null.
     */
    public void notifyResult(int status) {
        if (callback != null)
            callback.onResult(status);
    }

    public void notifyError(Exception err) {
        if (callback != null)
            callback.onError(err);
    }
}
