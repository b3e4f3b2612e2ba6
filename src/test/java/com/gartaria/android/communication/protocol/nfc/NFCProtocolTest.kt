/*
 * Runs the NFC transport over Robolectric tags shadowed by TapTagShadow, which answers APDUs from
 * a MockProtocol mapped in each test. The connectedClient helper connects a client on the protocol
 * the factory builds for a tag. The tests cover a tag lost mid-session, a failing status word, a
 * device reading and pairing over NFC, and a tag without IsoDep.
 */
package com.gartaria.android.communication.protocol.nfc

import android.nfc.Tag
import android.nfc.TagLostException
import android.nfc.tech.TagTechnology
import android.os.Bundle
import com.gartaria.android.communication.client.impl.TapClient
import com.gartaria.android.communication.client.impl.TapClientError
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.content
import com.gartaria.android.communication.client.impl.model.get
import com.gartaria.android.communication.client.impl.protocol.ComProtocol
import com.gartaria.android.communication.client.impl.protocol.exception.ConnectionException
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.core.algo.apdu.APDUStatusCode
import com.gartaria.android.core.algo.apdu.exception.InvalidAPDUException
import com.gartaria.android.device.device.api.service.definition.InterfaceService
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.device.impl.NfcPairingException
import com.gartaria.android.device.testing.mapResponse
import com.gartaria.stubs.nfc.TapTagShadow
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [TapTagShadow::class])
class NFCProtocolTest {

    private val appName = TapRequestFrame.get("/1024//4")
    /**
     * Tests add their own mappings to this mock, some keyed on requests and some on raw encoded
     * bytes.
     */
    private val device = MockProtocol().mapResponse(appName, TapResponseFrame.content("TestApp".toByteArray()))
    private val context = RuntimeEnvironment.getApplication()

    private fun connectedClient(tag: Tag): TapClient {
        val client = TapClient.fromProtocol(NFCProtocolFactory(tag).create(context))
        client.connect()
        return client
    }

    @Test
    fun lostTagDisconnects() {
        val tag = TapTagShadow.create(device)
        val client = connectedClient(tag)
        val errors = mutableListOf<Throwable>()
        client.comProtocol!!.addOnErrorListener(object : ComProtocol.OnErrorListener {
            override fun onError(error: Throwable) { errors.add(error) }
        })
        TapTagShadow.lose(tag)
        try {
            client.send(appName)
            fail()
        } catch (e: TagLostException) {
        }
        assertFalse(client.isConnected)
        assertTrue(errors.single() is TagLostException)
    }

    @Test
    fun badStatusWordFails() {
        // Mapping the encoded request bytes directly replaces the frame answer with a bare
        // two-byte status word; the client must wrap the resulting InvalidAPDUException in
        // TapClientError.
        device.mapResponse(device.tapRequestConverter.encode(appName), byteArrayOf(0x6A, 0x82.toByte()))
        val client = connectedClient(TapTagShadow.create(device))
        try {
            client.send(appName)
            fail()
        } catch (e: TapClientError) {
            assertTrue(e.cause is InvalidAPDUException)
        }
    }

    @Test
    fun deviceReadsAndPairsOverNfc() {
        // The token ends with the success status bytes, and nfcPairing returns it unchanged,
        // status included.
        val token = "token".toByteArray() + APDUStatusCode.SUCCESSFUL_BYTES
        device.mapResponse(InterfaceService.R.getAppName, "Pump")
        device.mapResponse(NFCProtocol.LWM2M_CARD_AID_BYTES, token)
        val tap = GartaRiaDevice.fromProtocol(NFCProtocolFactory(TapTagShadow.create(device)).create(context))
        tap.connect()

        assertEquals("Pump", tap.service.gartaria.getAppName().get())
        assertArrayEquals(token, tap.nfcPairing())
        // Selecting the card AID now yields an error status, which pairing must report as
        // INVALID_TAP_RESPONSE.
        device.mapResponse(NFCProtocol.LWM2M_CARD_AID_BYTES, byteArrayOf(0x6A, 0x82.toByte()))
        try {
            tap.nfcPairing()
            fail()
        } catch (e: NfcPairingException) {
            assertEquals(NfcPairingException.Code.INVALID_TAP_RESPONSE, e.code)
        }
        tap.disconnect()
        assertFalse(tap.isConnected)
    }

    @Test(expected = ConnectionException::class)
    fun refusesTagWithoutIsoDep() {
        // The mock tag offers only NFC-A, so the protocol the factory builds for it must refuse to
        // connect.
        val nfcA = Tag.createMockTag(byteArrayOf(1), intArrayOf(TagTechnology.NFC_A), arrayOf(Bundle()), 0L)
        connectedClient(nfcA)
    }
}
