/*
 * Process-wide map from string keys to devices, created lazily on the first instance() call and
 * shared by every caller.
 */
package com.gartaria.android.communication.protocol.ble;

import java.util.HashMap;

public class DeviceManager<DeviceType> extends HashMap<String, DeviceType> {

    protected static DeviceManager _instance;

    public static DeviceManager instance() {
        if (_instance == null) {
            _instance = new DeviceManager();
        }
        return _instance;
    }

    /**
     * Throws instead of returning null for unknown keys. It overloads rather than overrides
     * get(Object), so it applies only to String-typed arguments.
     */
    public DeviceType get(String key) {
        DeviceType blePeripheral = super.get(key);
        if (blePeripheral == null) {
            throw new IllegalArgumentException("Peripheral does not exist: " + key);
        }
        return blePeripheral;
    }

    public DeviceType getIfExists(String key) {
        return super.get(key);
    }

}
