/*
 * Adapts the generic completion notifier to a descriptor callback, handing back the target
 * descriptor with each status or error.
 */
package com.gartaria.plugin.cordova.ble.commands;

import android.bluetooth.BluetoothGattDescriptor;

import com.gartaria.plugin.cordova.ble.characteristics.CharacteristicAdapter;

public class DescriptorOperationCompletedNotifier implements CommandCompletedNotifier {
    final public CharacteristicAdapter.OnDescriptorOperationResult callback;
    final public BluetoothGattDescriptor descriptor;

    public DescriptorOperationCompletedNotifier(
        CharacteristicAdapter.OnDescriptorOperationResult callback,
        BluetoothGattDescriptor descriptor) {
        this.callback = callback;
        this.descriptor = descriptor;
    }

    /**
     * Both methods skip the call when the callback is null, so a null callback turns this notifier
     * into a no-op.
     */
    public void notifyResult(int status) {
        if (callback != null)
            callback.onResult(descriptor, status);
    }

    public void notifyError(Exception err) {
        if (callback != null)
            callback.onError(descriptor, err);
    }
}
