/*
 * Checks that NFCScanner, built on a Robolectric activity with the NFC feature switched on, turns
 * on foreground tag dispatch only once the shadow adapter is enabled, passes on only intents that
 * carry a tag, and turns dispatch off on stop. Discovered intents reach a list through the
 * scanner's callback.
 */
package com.gartaria.android.communication.protocol.nfc.scanner

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.device.api.device.scanner.IOnDeviceDiscovered
import com.gartaria.stubs.nfc.TapTagShadow
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NFCScannerTest {

    @Test
    fun dispatchesTagIntentsWhileStarted() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)
        val adapter = shadowOf(NfcAdapter.getDefaultAdapter(activity))
        val found = mutableListOf<Intent>()
        val scanner = NFCScanner(activity)
        scanner.setOnDeviceDiscoveredCallback(object : IOnDeviceDiscovered<Intent> {
            override fun onDeviceDiscovered(data: Intent) { found.add(data) }
            override fun onDeviceLost(data: Intent) {}
            override fun onScanFailed(throwable: Throwable) {}
        })

        // While the adapter is still off, start leaves foreground dispatch unregistered; the
        // second start, after enabling, is the one that registers the activity.
        scanner.start()
        assertEquals(null, adapter.enabledActivity)
        adapter.setEnabled(true)
        scanner.start()
        assertEquals(activity, adapter.enabledActivity)
        // From Android 12 on the flags must say it, and the system adds the tag: mutable
        assertEquals(PendingIntent.FLAG_MUTABLE, shadowOf(adapter.intent).flags and PendingIntent.FLAG_MUTABLE)

        val tagIntent = Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, TapTagShadow.create(MockProtocol()))
        // This intent has no EXTRA_TAG, so it must not reach the callback; only tagIntent ends up
        // in found, once.
        scanner.onNewIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED))
        scanner.onNewIntent(tagIntent)
        assertEquals(listOf(tagIntent), found)

        // stop hands the same activity back to the adapter to turn dispatch off.
        scanner.stop()
        assertEquals(activity, adapter.disabledActivity)
    }
}
