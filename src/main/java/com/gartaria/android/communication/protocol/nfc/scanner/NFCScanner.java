package com.gartaria.android.communication.protocol.nfc.scanner;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.util.Log;

import com.gartaria.android.device.api.device.scanner.IDeviceScanner;
import com.gartaria.android.device.api.device.scanner.IOnDeviceDiscovered;

/**
 * Starts and stops NFC foreground dispatch for the given activity and reports intents that carry a
 * tag to the callback.
 */
public class NFCScanner implements IDeviceScanner {

    private static final String TAG = "NFCScanner";

    final private NfcAdapter mAdapter;

    final private Activity mActivity;

    private IOnDeviceDiscovered mCallback;

    public NFCScanner(Activity activity) {
        // Null when the device has no NFC hardware; start and stop then only return.
        mAdapter = NfcAdapter.getDefaultAdapter(activity);
        mActivity = activity;
    }

    @Override
    public void setOnDeviceDiscoveredCallback(IOnDeviceDiscovered callback) {
        mCallback = callback;
    }

    @Override
    public void start() {
        // Enabling foreground dispatch needs an adapter that exists and is switched on, so start
        // does nothing otherwise.
        if (mAdapter == null || !mAdapter.isEnabled()) {
            Log.e(TAG, "NFC is not enabled");
            return;
        }

        Log.d(TAG, "start()");

        enableWriteMode();
    }

    @Override
    public void stop() {
        Log.d(TAG, "stop()");

        // Mirrors the guard in start, so stop is a no-op when NFC is off or absent.
        if (mAdapter == null || !mAdapter.isEnabled()) {
            return;
        }

        disabledWriteMode();
    }


    private void enableWriteMode() {

        // Create a PendingIntent object so the Android system can populate it with
        // the details of the tag when it is scanned.
        Intent intent =
                new Intent(mActivity.getApplicationContext(), mActivity.getClass());
        // Single top makes a scanned tag reach the running activity through onNewIntent instead of
        // a new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Mutable from Android 12 on, so that the system can add the tag to the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(mActivity.getApplicationContext(), 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);

        // Intent filters for NDEF and generic tag discovery.
        IntentFilter[] writeTagFilters = new IntentFilter[2];
        // The first filter takes NDEF tags; the second catches any tag that no NDEF filter
        // matched.
        writeTagFilters[0] = new IntentFilter();
        writeTagFilters[0].addAction(NfcAdapter.ACTION_NDEF_DISCOVERED);
        writeTagFilters[0].addCategory(Intent.CATEGORY_DEFAULT);
        writeTagFilters[1] = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        writeTagFilters[1].addCategory(Intent.CATEGORY_DEFAULT);

        // When this App is running, alert the system that it should
        // invoke this App when an NFC tag is scanned.
        mAdapter.enableForegroundDispatch(mActivity, pendingIntent,
                writeTagFilters, new String[][]{});
    }

    private void disabledWriteMode() {
        // Stop dispatching scanned NFC tags to this App.
        mAdapter.disableForegroundDispatch(mActivity);
    }

    /**
     * The owning activity has to forward its onNewIntent here; intents without a tag extra are
     * logged and dropped.
     */
    public void onNewIntent(Intent intent) {
        Log.d(TAG, "Received new intent: " + intent);

        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        if (tag != null) {
            Log.d(TAG, "Received new intent with tag: " + tag);

            if (mCallback != null) {
                // The whole intent is passed on, not the tag, so the receiver reads the tag extra
                // itself.
                mCallback.onDeviceDiscovered(intent);
            }
        }
    }

    /**
     * Always returns false.
     */
    private boolean writeTag(Tag tag) {
        return false;
    }

    /**
     * Checks only for the hardware feature, not whether NFC is currently enabled.
     */
    public boolean isAvailable() {
        return mActivity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC);
    }
}
