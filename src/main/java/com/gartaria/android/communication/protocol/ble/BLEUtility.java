/*
 * Static Bluetooth helpers: a firmware version check, bond removal and GATT cache refresh through
 * non-public platform methods found by reflection, adapter on/off control with a restart routine,
 * and a filter for connected LE-only devices. Each reflective call catches its own failures, logs
 * them and reports false rather than throwing.
 */
package com.gartaria.android.communication.protocol.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.gartaria.android.core.util.PredicateCompat;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class BLEUtility {

    public static final int BLE_NOTIF_MAJOR = 1;
    public static final int BLE_NOTIF_MINOR = 9;
    private static final String TAG = "BLEUtility";

    /**
     * True from version 1.9 on: 1.8 gives false, while 1.9 and 2.0 give true.
     */
    public static boolean firmwareHasNotification(int curMajor, int curMinor) {
        return ((curMajor > BLE_NOTIF_MAJOR)
                || ((curMajor == BLE_NOTIF_MAJOR) && (curMinor >= BLE_NOTIF_MINOR)));
    }

    /**
     * Returns true once removeBond was invoked without throwing; the boolean that removeBond
     * itself returns is not checked. Any Throwable, including a missing method, is logged and
     * yields false.
     */
    public static boolean unbound(BluetoothDevice device) {
        boolean success = false;
        try {
            Class<?> btDeviceClass = Class.forName(BluetoothDevice.class.getCanonicalName());
            Method removeBondMethod = btDeviceClass.getMethod("removeBond");
            removeBondMethod.invoke(device);
            Log.d(TAG, "Unpairing: " + device.getName() + "/" + device.getAddress());
            success = true;
        }
        catch (Throwable th) {
            Log.e(TAG, "Error BLE device unpairing", th);
        }
        return success;
    }

    public static void unboundAllDevices(BluetoothAdapter mBluetoothAdapter) {
        unboundAllDevices(mBluetoothAdapter, bluetoothDevice -> true);
    }

    /**
     * Removes the bond of each bonded device the predicate accepts; per-device results are
     * ignored, so a failed removal does not stop the loop.
     */
    public static void unboundAllDevices(BluetoothAdapter mBluetoothAdapter,
            PredicateCompat<BluetoothDevice> predicate) {
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (predicate.test(device)) {
                    BLEUtility.unbound(device);
                }
            }
        }
    }

    /**
     * Returns the result of the reflective refresh call, or false when the method is absent or
     * throws.
     */
    public static boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                return ((Boolean) refreshMethod.invoke(gatt)).booleanValue();
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "An exception occured while refreshing device", ex);
        }
        return false;
    }

    public static boolean isBluetoothEnabled() {
        return BluetoothAdapter.getDefaultAdapter() != null ? BluetoothAdapter.getDefaultAdapter().isEnabled() : false;
    }

    /**
     * enable() and disable() only start the change, so true means the request was accepted, not
     * that the state changed. The final comparison is reached only when the state already matched
     * the request.
     */
    public static boolean setBluetooth(boolean enable) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        boolean isEnabled = bluetoothAdapter.isEnabled();
        if (enable && !isEnabled) {
            return bluetoothAdapter.enable();
        } else if (!enable && isEnabled) {
            return bluetoothAdapter.disable();
        }
        // No need to change bluetooth state, return true
        return enable == bluetoothAdapter.isEnabled();
    }

    /**
     * Force Android BT adapter to restart
     */
    public static void resetBTAdapter(BluetoothAdapter mBluetoothAdapter) {
        // reset Bluetooth adapter
        try {
            Log.e(TAG, "Internal error => Bluetooth adapter restart!");
            // Polls every 200 ms, at most 50 times each way, so an adapter that never changes
            // state does not block the calling thread for ever.
            int polls = 0;
            // That bounds each loop to about 10 seconds; an interrupt of Thread.sleep or an
            // adapter error ends the restart early and is logged, not rethrown.
            while (mBluetoothAdapter.isEnabled() && polls++ < 50) {
                mBluetoothAdapter.disable();
                Thread.sleep(200);
            }
            polls = 0;
            while (!mBluetoothAdapter.isEnabled() && polls++ < 50) {
                mBluetoothAdapter.enable();
                Thread.sleep(200);
            }
        }
        catch (Exception ex) {
            // ignore
            Log.e(TAG, "Ignoring error: " + ex.getMessage(), ex);
        }
    }

    public static List<BluetoothDevice> listConnectedLEDevices(BluetoothManager bluetoothManager) {
        List<BluetoothDevice> devices = bluetoothManager.getConnectedDevices(BluetoothProfile.GATT);
        List<BluetoothDevice> bleDevices = new LinkedList<>();
        for (BluetoothDevice device : devices) {
            // Exact type match, so dual-mode devices are left out.
            if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                bleDevices.add(device);
            }
        }
        return bleDevices;
    }
}
