/*
 * Adapts the CommandCompletedNotifier contract to a characteristic-level callback. Each status or
 * exception is passed on together with the characteristic given at construction, so the callback
 * learns which characteristic the command touched.
 */
package com.gartaria.android.communication.protocol.ble.commands;

import android.bluetooth.BluetoothGattCharacteristic;

import com.gartaria.android.communication.protocol.ble.characteristics.CharacteristicAdapter;

public class CharacteristicOperationCompletedNotifier implements CommandCompletedNotifier {

    public final CharacteristicAdapter.OnCharacteristicOperationResult callback;
    /**
     * Handed back unchanged as the first argument of every callback call.
     */
    public final BluetoothGattCharacteristic characteristic;

    public CharacteristicOperationCompletedNotifier(CharacteristicAdapter.OnCharacteristicOperationResult callback, BluetoothGattCharacteristic characteristic) {
        this.callback = callback;
        this.characteristic = characteristic;
    }
    @Override
    public void notifyResult(int status) {
        // A null callback is allowed, and the outcome is then silently dropped.
        if(callback != null) {
            callback.onResult(characteristic, status);
        }
    }

    @Override
    public void notifyError(Exception err) {
        if(callback != null) {
            callback.onError(characteristic, err);
        }
    }
}
