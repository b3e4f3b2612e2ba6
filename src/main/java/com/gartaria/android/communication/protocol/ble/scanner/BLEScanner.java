/*
 * Discovers Bluetooth Low Energy devices and hands each hit to a registered IOnDeviceDiscovered
 * listener. The constructor creates one callback based on API level. Before Lollipop, the legacy
 * adapter scan runs without filters, and BLE_Callback screens each result with IsGartaRiaBT. From
 * Lollipop on, BluetoothLeScanner applies the ScanFilter list, and BLE_Callback_API21 forwards
 * each result it gets. Both paths wrap results in a BLEScanData adapter and pass them through
 * onDeviceDiscovered, while scan failures reach the listener as BleScanError. start and stop share
 * the mRunning flag, so calls to start are ignored until stop clears it.
 */
package com.gartaria.android.communication.protocol.ble.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;
import android.util.Log;

import com.gartaria.android.communication.protocol.ble.Constants;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.GartaRiaHelper;
import com.gartaria.android.device.api.device.scanner.IDeviceScanner;
import com.gartaria.android.device.api.device.scanner.IOnDeviceDiscovered;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BLEScanner implements IDeviceScanner<BLEScanner.BLEScanData> {
    private final static String TAG = "BLEScanner";
    private final BluetoothAdapter mBluetoothAdapter;
    private final Context mContext;
    /**
     * Only one of the two callbacks is created, chosen by API level; the other stays null, and
     * stop relies on that to make the matching stop call.
     */
    protected BLE_Callback mLeScanCallback;
    protected BLE_Callback_API21 mLeScanCallback_API21;
    /**
     * Stays true from start until stop runs, including when start fails and calls stop itself.
     */
    private boolean mRunning;
    /**
     * Set only on the Lollipop path of start; stays null otherwise, so stop skips stopScan.
     */
    private BluetoothLeScanner mBluetoothScanner;
    /**
     * Null until setOnDeviceDiscoveredCallback is called; while it is null, results and failures
     * are dropped.
     */
    private IOnDeviceDiscovered<BLEScanData> onDeviceDiscovered;
    /**
     * Passed to startScan only on the Lollipop path; the legacy scan ignores it.
     */
    private final List<ScanFilter> filters;


    public BLEScanner(Context context, BluetoothAdapter adapter) {
        // Defaults to a single filter on the service UUID from Constants, or to an empty list
        // before Lollipop.
        this(context, adapter, BLEScanner.createTapFilter());
    }

    private static List<ScanFilter> createTapFilter() {
        // ScanFilter exists only from Lollipop, so older versions get an empty list and depend on
        // BLE_Callback's own check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Set Scan Filters
            List<ScanFilter> filters = new ArrayList<>();
            ScanFilter.Builder buildFilterTapService = new ScanFilter.Builder();
            buildFilterTapService.setServiceUuid(new ParcelUuid(Constants.SERVICE_SPP_OVER_LE));
            filters.add(buildFilterTapService.build());
            return filters;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Places the 32-bit value in the top bits of a UUID whose other bits are fixed; for example, i
     * = 0x180D gives most significant bits 0x0000180D00001000, so the UUID reads
     * 0000180d-0000-1000-8000-00805f9b34fb.
     */
    public static UUID convertUUIDFromInteger(int i) {
        final long MSB = 0x0000000000001000L;
        final long LSB = 0x800000805F9B34FBL;
        long value = i & 0xFFFFFFFF;
        // The shift moves the int into bits 32 to 63 and pushes any sign-extended bits out of the
        // long; MSB uses only low bits, so the OR cannot overlap.
        return new UUID(MSB | (value << 32), LSB);
    }

    public BLEScanner(Context context, BluetoothAdapter adapter, List<ScanFilter> filters) {
        this.mBluetoothAdapter = adapter;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mLeScanCallback = new BLE_Callback();
        } else {
            mLeScanCallback_API21 = new BLE_Callback_API21();
        }
        this.mContext = context;
        this.filters = filters;
    }

    @Override
    public void setOnDeviceDiscoveredCallback(IOnDeviceDiscovered<BLEScanData> onDeviceDiscovered) {
        this.onDeviceDiscovered = onDeviceDiscovered;
    }

    @Override
    public void start() {
        if (mRunning) {
            Log.w(TAG, "Scan is already running... ignoring this call");
            return;
        }
        // Set before the scan is requested so that a failing start can call stop, which clears it
        // again.
        mRunning = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.i(TAG, "Starting Bluetooth scan...");
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            Log.i(TAG, "Starting Bluetooth Low Energy scan...");

            try {
                final ScanSettings.Builder buildSettings = new ScanSettings.Builder();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Callback types can only be set from Marshmallow; ALL_MATCHES reports each
                    // matching advertisement rather than only first or lost matches.
                    buildSettings.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                }
                buildSettings.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
                // A delay of zero delivers results one at a time through onScanResult instead of
                // in batches.
                buildSettings.setReportDelay(0);

                ScanSettings settings = buildSettings.build();
                // getBluetoothLeScanner returns null while Bluetooth is off; the exception that
                // follows is caught below.
                mBluetoothScanner = mBluetoothAdapter.getBluetoothLeScanner();
                mBluetoothScanner.startScan(filters, settings, mLeScanCallback_API21);
            } catch (Exception ex) {
                Log.e(TAG, "Cannot run bluetooth scan: " + ex.getMessage(), ex);
                // Clears mRunning so a later start can retry.
                stop();
            }
        }
    }

    @Override
    public void stop() {
        // Errors are logged rather than thrown, and the finally block clears mRunning in every
        // case.
        try {
            // When the adapter is null or off, nothing is stopped and only mRunning is cleared.
            if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                if (mBluetoothScanner != null) {
                    mBluetoothScanner.stopScan(mLeScanCallback_API21);
                }
                if (mLeScanCallback != null) {
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
                // Also cancels classic discovery, even if this class did not start it.
                mBluetoothAdapter.cancelDiscovery();
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error while stopping ble scan: " + t.getMessage(), t);
        } finally {
            mRunning = false;
        }
    }

    protected void onDeviceDiscovered(BLEScanData device) {
        Log.v(TAG, "onDeviceDiscovered() " + device.getDevice().getName());
        if (onDeviceDiscovered != null) {
            onDeviceDiscovered.onDeviceDiscovered(device);
        }
    }

    /**
     * Reports only whether the hardware feature exists, not whether the adapter is on; isEnabled
     * covers that.
     */
    public boolean isAvailable() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    public boolean isEnabled() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Wraps the platform error code so the listener receives an exception; for example, code 2
     * gives the message "BLE scan failed (error code: 2)".
     */
    private void onScanFailed(int errorCode) {
        if (onDeviceDiscovered != null) {
            onDeviceDiscovered.onScanFailed(new BleScanError(errorCode));
        }
    }

    /**
     * Decides by API level and device type. LE devices are matched by the 16 bytes at offset 5 of
     * the scan record against a fixed hex string. Classic devices are matched by an address
     * fragment and a Bluetooth class string. Before Jelly Bean MR2, where getType is unavailable,
     * the address fragment and the name are used. Any other device type returns false.
     */
    public static boolean IsGartaRiaBT(BluetoothDevice d, byte[] scanRecord) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (d.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                if (scanRecord != null) {
                    // Service UUID starts at offset 5 of the advertisement record
                    byte[] serviceUuidBytes = new byte[16];
                    // Needs a record of at least 21 bytes; a shorter one makes arraycopy throw.
                    System.arraycopy(scanRecord, 5, serviceUuidBytes, 0, 16);
                    String serviceUuid = Helper.ByteArrayToHexString(serviceUuidBytes);
                    // The comparison ignores case, so the letter case of the Helper hex output
                    // does not matter.
                    if (serviceUuid.compareToIgnoreCase("7b0e472514d342cf9f8c5b2ac2167b6c") == 0) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else if (d.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                // A lastIndexOf result other than -1 means the fragment appears anywhere in the
                // address.
                if (d.getAddress().lastIndexOf("00:00:39") != -1 && d.getBluetoothClass().toString().equals("1f00")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            if (d.getAddress().lastIndexOf("00:00:39") != -1 && GartaRiaHelper.IsGartaRiaName(d.getName())) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Common view of a scan hit, so listeners get the device and RSSI whichever scan API produced
     * it.
     */
    public interface BLEScanData {
        int getRssi();

        BluetoothDevice getDevice();
    }

    public class BluetoothDeviceAdpaterBeforeLollipop implements BLEScanData {
        private final BluetoothDevice device;
        private final int rssi;

        public BluetoothDeviceAdpaterBeforeLollipop(BluetoothDevice device, int rssi) {
            this.device = device;
            this.rssi = rssi;
        }

        @Override
        public int getRssi() {
            return rssi;
        }

        @Override
        public BluetoothDevice getDevice() {
            return device;
        }

        /**
         * Equality uses only the device, so two hits from the same device with different RSSI
         * compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) return getDevice() == null;
            if (!(o instanceof BLEScanData)) return false;
            return this.device.equals(((BLEScanData) o).getDevice());
        }
    }

    public class BluetoothDeviceAdpaterFromLollipop implements BLEScanData {
        /**
         * getRssi and getDevice read from this platform result on each call.
         */
        private final android.bluetooth.le.ScanResult result;

        public BluetoothDeviceAdpaterFromLollipop(android.bluetooth.le.ScanResult result) {
            this.result = result;
        }

        @Override
        public int getRssi() {
            return result.getRssi();
        }

        @Override
        public BluetoothDevice getDevice() {
            return result.getDevice();
        }

        /**
         * As in the legacy adapter, only the device takes part in equality.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null) return getDevice() == null;
            if (!(o instanceof BLEScanData)) return false;
            return this.result.getDevice().equals(((BLEScanData) o).getDevice());
        }
    }

    private class BLE_Callback_API21 extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            super.onScanResult(callbackType, result);
            Log.v(TAG, "Scan result: " + result);

            result.getDevice();
            // No extra check is made here; matching was left to the ScanFilter list passed to
            // startScan.
            onDeviceDiscovered(new BluetoothDeviceAdpaterFromLollipop(result));
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.e(TAG, "Scan failed with error code: " + errorCode);
            // The qualified call reaches the outer method, because this class declares its own
            // onScanFailed.
            BLEScanner.this.onScanFailed(errorCode);
        }
    }

    /**
     * The legacy scan has no filter, so each result is checked with IsGartaRiaBT before it is
     * forwarded.
     */
    class BLE_Callback implements BluetoothAdapter.LeScanCallback {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.v(TAG, "Scan result: " + device + " RSSI: " + rssi);

            if (IsGartaRiaBT(device, scanRecord)) {
                BLEScanner.this.onDeviceDiscovered(new BluetoothDeviceAdpaterBeforeLollipop(device, rssi));
            }
        }
    }
}
