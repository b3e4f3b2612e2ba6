/*
 * Robolectric tests of TapClient over a MockProtocol that maps request frames to canned responses.
 * They cover a plain exchange, encrypted exchanges in which requests go out under another path, an
 * error status on an encrypted request, and the refusal of requests made before connecting or
 * longer than 249 bytes.
 */
package com.gartaria.android.communication.client.impl

import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.content
import com.gartaria.android.communication.client.impl.model.error
import com.gartaria.android.communication.client.impl.model.get
import com.gartaria.android.communication.client.impl.model.toLogString
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.core.buffer.ByteArrayHelper
import com.gartaria.stubs.tap.answerEncrypted
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TapClientTest {

    /**
     * The GET frame that the tests map to a response and send.
     */
    private val appName = TapRequestFrame.get("/1024//4")

    /**
     * The mock's connect and disconnect delays are set to 10 before connect is called, so the
     * returned client is already connected.
     */
    private fun connectedClient(mock: MockProtocol): TapClient {
        mock.mockOptions.connectDelay = 10
        mock.setDisconnectDelay(10)
        val client = TapClient.fromProtocol(mock)
        client.connect()
        return client
    }

    @Test
    fun exchangesPlainFrames() {
        val mock = MockProtocol()
        mock.mapResponse(appName, TapResponseFrame.content("TestApp".toByteArray()))
        val client = connectedClient(mock)

        val response = client.send(appName)

        assertEquals(69u, response.status)
        assertEquals("TestApp", String(response.data))
        // disconnect has to leave isConnected false.
        client.disconnect()
        assertFalse(client.isConnected)
    }

    @Test
    fun exchangesEncryptedFrames() {
        val sent = mutableListOf<TapRequestFrame>()
        // answerEncrypted gets the key "secret" padded to 16 bytes, while the client below is
        // given the bare 6 bytes through setCryptoKey.
        val mock = MockProtocol().answerEncrypted { ByteArrayHelper.pad("secret".toByteArray(), 16) }
        mock.mapResponse(appName, TapResponseFrame.content("TestApp".toByteArray()))
        val firmware = TapRequestFrame.get("/3//3")
        mock.mapResponse(firmware, TapResponseFrame.content("1.100".toByteArray()))
        // Each written request is decoded, so the test can check which path actually went out.
        mock.setCallback(object : MockProtocol.Callback {
            override fun beforeWrite(message: ByteArray?) { sent.add(mock.tapRequestConverter.decode(message!!)) }
            override fun afterWrite(data: ByteArray?) {}
            override fun beforeRead() {}
            override fun afterRead(result: ByteArray?) {}
        })
        val client = connectedClient(mock)
        client.setCryptoKey("secret".toByteArray())
        client.enableEncryption(true)

        assertEquals("1.100", String(client.send(firmware).data))
        assertEquals("1.100", String(client.send(firmware).data))
        // /1024//4 stays in clear
        assertEquals("TestApp", String(client.send(appName).data))

        // Both firmware reads left as /1024//48 rather than /3//3, so they were sent wrapped under
        // that path, while appName went out as itself.
        assertEquals(listOf("/1024//48", "/1024//48", "/1024//4"), sent.map { it.header.path.toLogString() })
        // Two encrypted requests were sent and the counter is 2; the plain request does not count.
        assertEquals(2u, client.frameCounter)
        assertTrue(client.isEncryptionEnabled)
    }

    @Test
    fun encryptedRequestFailsOnErrorStatus() {
        val mock = MockProtocol()
        // Any request without a mapping, here the encrypted one, is answered with an error frame
        // of status 161.
        mock.onUnresolvedFrame = object : MockProtocol.ResponseBuilder {
            override fun adapt(request: ByteArray) = mock.tapResponseConverter.encode(TapResponseFrame.error(161))
        }
        val client = connectedClient(mock)
        client.setCryptoKey(ByteArray(16))
        client.enableEncryption(true)
        try {
            client.send(TapRequestFrame.get("/3//3"))
            fail()
        } catch (e: TapClientError) {
            // The error status surfaces as a TapClientError with exactly this message.
            assertEquals("Encrypted request failed", e.message)
        }
    }

    @Test
    fun refusesOversizeAndDisconnectedRequests() {
        val mock = MockProtocol()
        val client = TapClient.fromProtocol(mock)
        // Sending before connect throws TapClientError.
        try {
            client.send(appName)
            fail()
        } catch (e: TapClientError) {
        }
        mock.mockOptions.connectDelay = 10
        client.connect()
        try {
            // 250 bytes is refused, while 249 passes and returns an empty array for the unmapped
            // request.
            client.request(ByteArray(250))
            fail()
        } catch (e: TapClientError) {
        }
        assertArrayEquals(ByteArray(0), client.request(ByteArray(249)))
    }
}
