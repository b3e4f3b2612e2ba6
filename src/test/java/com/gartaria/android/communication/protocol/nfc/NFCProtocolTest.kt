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
import com.gartaria.android.core.algo.apdu.exception.InvalidAPDUException
import com.gartaria.stubs.nfc.TapTagShadow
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
    private val device = MockProtocol().mapResponse(appName, TapResponseFrame.content("TestApp".toByteArray()))

    private fun connectedClient(tag: Tag): TapClient {
        val client = TapClient.fromProtocol(NFCProtocolFactory(tag).create(RuntimeEnvironment.getApplication()))
        client.connect()
        return client
    }

    @Test
    fun exchangesFramesWithTheTag() {
        val client = connectedClient(TapTagShadow.create(device))

        assertEquals("TestApp", String(client.send(appName).data))
        client.disconnect()
        assertFalse(client.isConnected)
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
        device.mapResponse(device.tapRequestConverter.encode(appName), byteArrayOf(0x6A, 0x82.toByte()))
        val client = connectedClient(TapTagShadow.create(device))
        try {
            client.send(appName)
            fail()
        } catch (e: TapClientError) {
            assertTrue(e.cause is InvalidAPDUException)
        }
    }

    @Test(expected = ConnectionException::class)
    fun refusesTagWithoutIsoDep() {
        val nfcA = Tag.createMockTag(byteArrayOf(1), intArrayOf(TagTechnology.NFC_A), arrayOf(Bundle()), 0L)
        connectedClient(nfcA)
    }
}
