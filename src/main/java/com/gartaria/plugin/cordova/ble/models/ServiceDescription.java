/*
 * Builds a serializable tree from a discovered GATT service: the service UUID, then each
 * characteristic with its decoded properties and descriptor summaries. Lists keep the order
 * returned by the Android getters.
 */
package com.gartaria.plugin.cordova.ble.models;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ServiceDescription {
    @SerializedName("uuid")
    String uuid;
    @SerializedName("characteristics")
    List<CharacteristicDescription> characteristics;

    /**
     * Walks characteristics in the outer loop and descriptors in the inner one, creating a fresh
     * descriptor list per characteristic so no entries carry over between characteristics.
     */
    public ServiceDescription(BluetoothGattService bluetoothGattService) {
        List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
        List<CharacteristicDescription> characteristicDescriptions = new ArrayList<>();
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
            ArrayList<DescriptorDescription> descriptorDescriptions = new ArrayList<>();
            for (BluetoothGattDescriptor descriptor : descriptors) {
                descriptorDescriptions.add(new DescriptorDescription(descriptor.getUuid(), descriptor.getPermissions()));
            }
            // Property bits are decoded through CharacteristicProperties at this point, so the
            // output carries booleans rather than the raw mask.
            characteristicDescriptions.add(
                new CharacteristicDescription(characteristic.getUuid(),
                                              new CharacteristicProperties(characteristic.getProperties()),
                                              descriptorDescriptions));
        }
        this.uuid = bluetoothGattService.getUuid().toString();
        this.characteristics = characteristicDescriptions;
    }
}
