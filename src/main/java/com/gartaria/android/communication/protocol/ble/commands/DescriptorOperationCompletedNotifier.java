/*
 * Adapts the CommandCompletedNotifier contract to a descriptor-level callback. Each result or
 * error is forwarded with the descriptor stored at construction, so one callback can serve several
 * descriptors.
 */
package com.gartaria.android.communication.protocol.ble.commands;

import android.bluetooth.BluetoothGattDescriptor;

import com.gartaria.android.communication.protocol.ble.characteristics.CharacteristicAdapter;

public class DescriptorOperationCompletedNotifier implements CommandCompletedNotifier {

    public final CharacteristicAdapter.OnDescriptorOperationResult callback;
    public final BluetoothGattDescriptor descriptor;

    public DescriptorOperationCompletedNotifier(CharacteristicAdapter.OnDescriptorOperationResult callback, BluetoothGattDescriptor descriptor) {
        this.callback = callback;
        this.descriptor = descriptor;
    }
    @Override
    public void notifyResult(int status) {
        // With no callback the status is discarded; nothing is thrown.
        if(callback != null) {
            callback.onResult(descriptor, status);
        }
    }

    @Override
    public void notifyError(Exception err) {
        // Errors follow the same null rule as results, so both outcomes are lost together.
        if(callback != null) {
            callback.onError(descriptor, err);
        }
    }
}
