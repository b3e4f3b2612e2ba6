package com.gartaria.plugin.cordova.ble.characteristics;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

/**
 * GATT callbacks of one characteristic, handed on by the protocol's BluetoothGattCallback. An
 * exception thrown here is kept by the protocol as its last BLE error.
 */
public interface CharacteristicAdapterCallbacks {

    /**
     * status is the GATT status from the matching BluetoothGattCallback call.
     */
    void onCharacteristicRead(BluetoothGatt gatt, int status) throws Exception;

    void onCharacteristicWrite(BluetoothGatt gatt, int status) throws Exception;

    void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) throws Exception;

    /**
     * No value is passed; implementations read characteristic.getValue().
     */
    void onCharacteristicValueChanged(BluetoothGatt gatt) throws Exception;
}
