package com.gartaria.android.device.device.impl.factory

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.net.wifi.WifiConfiguration
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.nfc.NfcAdapter
import android.os.Parcel
import com.gartaria.android.communication.client.impl.protocol.HostProtocol
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.protocol.nfc.NFCIntentParser
import com.gartaria.android.communication.protocol.nfc.NFCProtocol
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocolFactory
import com.gartaria.android.core.algo.apdu.APDUStatusCode
import com.gartaria.android.device.device.api.service.definition.InterfaceService
import com.gartaria.android.device.device.api.service.definition.WifiService
import com.gartaria.android.device.device.impl.factory.NFCIntentDeviceFactory.EventType
import com.gartaria.android.device.testing.mapResponse
import com.gartaria.stubs.ble.TapBleStandIn
import com.gartaria.stubs.nfc.TapTagShadow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TapTagShadow::class])
class NFCIntentDeviceFactoryTest {

    private val context = RuntimeEnvironment.getApplication()
    private val tap = MockProtocol()
        .mapResponse(InterfaceService.R.getAppName, "Pump")
        .mapResponse(NFCProtocol.LWM2M_CARD_AID_BYTES, "token".toByteArray() + APDUStatusCode.SUCCESSFUL_BYTES)

    /**
     * Builds an intent carrying the shadowed tag and one NDEF message with a single MIME record of
     * the given type and payload.
     */
    private fun tagIntent(mimeType: String, payload: ByteArray) = Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
        .putExtra(NfcAdapter.EXTRA_TAG, TapTagShadow.create(tap))
        .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, arrayOf(NdefMessage(NdefRecord.createMime(mimeType, payload))))

    @Test
    fun bleTagGivesDevicePairedOverNfcThenSwitchedToBle() {
        TapBleStandIn(tap).attachTo(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:CC"))
        // LE Bluetooth Device Address structure: length, type, address least significant byte first, address type
        val address = byteArrayOf(8, 0x1B, 0xCC.toByte(), 0xBB.toByte(), 0xAA.toByte(), 0x22, 0x11, 0x00, 0)
        // Only the first two options differ from the Wi-Fi test below, where all four are false
        // and the device stays on NFC.
        val factory = NFCIntentDeviceFactory(tagIntent(NFCIntentParser.BLE_MIME_TYPE, address), true, true, false, false)
        val events = mutableListOf<EventType>()
        factory.eventStreams.subscribe { events.add(it.id) }

        val device = factory.create(context)

        // A BLE currentProtocol that still answers getAppName shows the switch happened and the
        // device works over the new protocol.
        assertEquals(HostProtocol.BLE, device.currentProtocol!!.type)
        assertEquals("Pump", device.service.gartaria.getAppName().get())
        // The order is checked exactly: tag read, NFC connection, pairing, switch, then device
        // creation.
        assertEquals(listOf(EventType.READ_NFC_TAG, EventType.START_NFC_CONNECTION, EventType.NFC_CONNECTION_SUCCESSFUL,
            EventType.NFC_PAIRING_SUCCESSFUL, EventType.START_SWITCH_TO_PREFERED_PROTOCOl,
            EventType.SWITCH_TO_PREFERED_PROTOCOL_SUCCESS, EventType.DEVICE_CREATED), events)
    }

    @Test
    fun wifiTagAddsWifiWithTheKeyReadOverNfc() {
        // The key and hostname the factory reads over NFC to configure the Wi-Fi protocol.
        tap.mapResponse(WifiService.R.getKey, "secret").mapResponse(WifiService.R.getHostname, "tap.local")
        // Wi-Fi Simple Configuration credential holding the SSID attribute
        val ssid = "Tap_1A2B3".toByteArray()
        // The outer length counts the 4-byte inner attribute header plus the SSID: Tap_1A2B3 is 9
        // bytes, giving an inner length of 9 and an outer length of 13.
        val credential = byteArrayOf(0x10, 0x0E, 0, (ssid.size + 4).toByte(), 0x10, 0x45, 0, ssid.size.toByte()) + ssid
        val factory = NFCIntentDeviceFactory(tagIntent(NFCIntentParser.WIFI_MIME_TYPE, credential), false, false, false, false)

        val device = factory.create(context)

        // With all options false the device stays on NFC, yet Wi-Fi is registered as an available
        // protocol.
        assertEquals(HostProtocol.NFC, device.currentProtocol!!.type)
        assertTrue(device.client.hasAvailableProtocol(HostProtocol.WIFI))
        val wifi = factory.alternativeProtocolFactory as WIFIProtocolFactory
        assertEquals("tap.local", wifi.deviceIp)
        // The factory is written to a parcel, and the first parcelable read back is expected to be
        // its WifiConfiguration.
        val parcel = Parcel.obtain().apply { wifi.writeToParcel(this, 0); setDataPosition(0) }
        val configuration = parcel.readParcelable<WifiConfiguration>(WifiConfiguration::class.java.classLoader)!!
        // WifiConfiguration holds the SSID and the key wrapped in double quotes.
        assertEquals("\"Tap_1A2B3\"", configuration.SSID)
        assertEquals("\"secret\"", configuration.preSharedKey)

        // A Tap without an IP is not switched to
        tap.mapResponse(WifiService.R.getHostname, "0.0.0.0")
        factory.switchToAlternativeProtocol = true
        try {
            factory.create(context)
            fail()
        } catch (e: NFCIntentDeviceFactory.CannotSwitchProtocolException) {
            assertEquals(HostProtocol.WIFI, e.protocolType)
        }
    }
}
