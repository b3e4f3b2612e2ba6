/*
 * Turns the parsed device request filters into Android scan filters, one per listed service UUID.
 */
package com.gartaria.plugin.cordova.ble.models;

import android.bluetooth.le.ScanFilter;
import android.os.ParcelUuid;

import com.google.gson.annotations.SerializedName;
import com.gartaria.plugin.cordova.ble.UUIDHelper;

import java.util.ArrayList;
import java.util.List;

public class RequestDeviceOptions {
    public static class BluetoothLEScanFilter {
        @SerializedName("services")
        public List<String> services;
    }

    @SerializedName("filters")
    public List<BluetoothLEScanFilter> filters;

    /**
     * Flattens every service of every filter into its own ScanFilter: filters with services [A, B]
     * and [C] give three ScanFilters, while null filters or null services add nothing, so the
     * result may be an empty list.
     */
    public List<ScanFilter> getScanFilters() {
        ArrayList<ScanFilter> results = new ArrayList<>();
        if (filters != null) {
            for (BluetoothLEScanFilter filter : filters) {
                if (filter.services != null)
                    for (String serviceUUID : filter.services) {
                        ScanFilter.Builder scanFilterBuilder = new ScanFilter.Builder();
                        // Each UUID string goes through UUIDHelper and is then wrapped as a
                        // ParcelUuid, the type the builder takes.
                        ParcelUuid parcelUUID = new ParcelUuid(UUIDHelper.uuidFromString(serviceUUID));
                        scanFilterBuilder.setServiceUuid(parcelUUID);
                        results.add(scanFilterBuilder.build());
                    }
            }
        }
        return results;
    }
}
