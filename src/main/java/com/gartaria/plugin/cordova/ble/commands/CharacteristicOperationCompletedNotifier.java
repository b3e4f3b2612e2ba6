/*
 * Adapts the generic completion notifier to a characteristic callback, passing back the
 * characteristic the operation targeted with each status or error.
 */
package com.gartaria.plugin.cordova.ble.commands;

import android.bluetooth.BluetoothGattCharacteristic;

import com.gartaria.plugin.cordova.ble.characteristics.CharacteristicAdapter;

public class CharacteristicOperationCompletedNotifier implements CommandCompletedNotifier {
    final public CharacteristicAdapter.OnCharacteristicOperationResult callback;
    final public BluetoothGattCharacteristic characteristic;

    public CharacteristicOperationCompletedNotifier(
        CharacteristicAdapter.OnCharacteristicOperationResult callback,
        BluetoothGattCharacteristic characteristic) {
        this.callback = callback;
        this.characteristic = characteristic;
    }

    /**
     * A null callback makes both notifications silent no-ops, so a command can be queued even when
     * nobody listens for its outcome.
     */
    public void notifyResult(int status) {
        if (callback != null)
            callback.onResult(characteristic, status);
    }

    public void notifyError(Exception err) {
        if (callback != null)
            callback.onError(characteristic, err);
    }
}
