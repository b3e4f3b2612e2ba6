/*
 * Holds one characteristic's UUID as text, its decoded property flags and its descriptor list, for
 * Gson to serialize.
 */
package com.gartaria.plugin.cordova.ble.models;

import android.bluetooth.BluetoothGattCharacteristic;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class CharacteristicDescription {
    String uuid;
    BluetoothGattCharacteristic characteristic;
    @SerializedName("properties")
    CharacteristicProperties properties;
    @SerializedName("descriptors")
    List<DescriptorDescription> descriptors;

    /**
     * The UUID is turned into a string here, so a null uuid throws a NullPointerException; the
     * descriptor list is kept as passed.
     */
    public CharacteristicDescription(UUID uuid, CharacteristicProperties properties, ArrayList<DescriptorDescription> descriptors) {
        this.uuid = uuid.toString();
        this.descriptors = descriptors;
        this.properties = properties;
    }
}
