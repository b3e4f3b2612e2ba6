/*
 * Serializable pair of a descriptor's UUID string and its raw permission bitmask, copied from the
 * Android descriptor.
 */
package com.gartaria.plugin.cordova.ble.models;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class DescriptorDescription {
    @SerializedName("uuid")
    String uuid;
    @SerializedName("permissions")
    int permissions;

    public DescriptorDescription(UUID uuid, int permissions) {
        this.uuid = uuid.toString();
        this.permissions = permissions;
    }
}
