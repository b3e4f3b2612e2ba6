/*
 * Tests GartaRiaDevice end to end against MockProtocol: connection state and switching between
 * protocols, typed service calls with their cache, legacy Command calls, batching several calls
 * into one multi-request, sending single packets whole or in chunks, configuration, password
 * change, reboot and reset, and the mock helpers offered to SDK users. The connected helper
 * records each written request as a METHOD path string in sent and then connects the device. Tests
 * map or answer requests on the mock before calling the device, then assert on the results, on
 * sent and on the device's state.
 */
package com.gartaria.android.device.device.impl

import android.os.Looper
import android.os.Parcel
import com.gartaria.android.communication.client.impl.TapClient
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.content
import com.gartaria.android.communication.client.impl.model.create
import com.gartaria.android.communication.client.impl.model.error
import com.gartaria.android.communication.client.impl.model.get
import com.gartaria.android.communication.client.impl.model.toLogString
import com.gartaria.android.communication.client.impl.protocol.ComProtocol
import com.gartaria.android.communication.client.impl.protocol.ConnectionState
import com.gartaria.android.communication.client.impl.protocol.HostProtocol
import com.gartaria.android.communication.client.impl.protocol.exception.TimeOutException
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.client.impl.testing.MockProtocolFactory
import com.gartaria.android.core.algo.crc.CRC
import com.gartaria.android.core.util.KeoComCrypto
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthState
import com.gartaria.android.device.device.api.service.builder.Call
import com.gartaria.android.device.device.api.service.builder.ICall
import com.gartaria.android.device.device.api.service.builder.ICallback
import com.gartaria.android.device.device.api.service.builder.TapCall
import com.gartaria.android.device.device.api.service.definition.BleService
import com.gartaria.android.device.device.api.service.definition.DeviceService
import com.gartaria.android.device.device.api.service.definition.FirmwareService
import com.gartaria.android.device.device.api.service.definition.InterfaceService
import com.gartaria.android.device.device.api.service.definition.SinglePacketService
import com.gartaria.android.device.device.impl.config.ConverterMapping
import com.gartaria.android.device.device.impl.configurator.TapConfiguratorError
import com.gartaria.android.device.device.impl.model.FirmwareState
import com.gartaria.android.device.device.impl.model.SecurityOptions
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.request.Command
import com.gartaria.android.device.device.impl.response.DeviceResponseError
import com.gartaria.android.device.device.impl.response.TapResponse
import com.gartaria.android.device.device.impl.singlepacket.SinglePacketProgress
import com.gartaria.android.device.device.impl.singlepacket.SinglePacketSplitter
import com.gartaria.stubs.tap.answer
import com.gartaria.android.device.testing.mapMultiRequest
import com.gartaria.android.device.testing.mapResponse
import com.gartaria.android.device.testing.mapResponseAnyBody
import com.gartaria.android.device.testing.mapResponseError
import com.gartaria.android.device.testing.mapUnresolvedFrameToNotImplementedTapError
import com.gartaria.android.device.testing.mockdevices.createDefaultMockDevice
import com.gartaria.android.device.testing.resolve
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {

    /**
     * Written request headers in log form, such as GET /1024//89; fresh for each test instance.
     */
    private val sent = mutableListOf<String>()

    /**
     * Short connect and disconnect delays keep the mock's connection steps quick; the write
     * callback decodes each outgoing message before recording it, so sent reflects what reached
     * the link.
     */
    private fun connected(device: GartaRiaDevice): GartaRiaDevice {
        val mock = device.currentProtocol as MockProtocol
        mock.mockOptions.connectDelay = 10
        mock.setDisconnectDelay(10)
        mock.setCallback(object : MockProtocol.Callback {
            override fun beforeWrite(message: ByteArray?) {
                sent.add(mock.tapRequestConverter.decode(message!!).header.toLogString())
            }
            override fun afterWrite(data: ByteArray?) {}
            override fun beforeRead() {}
            override fun afterRead(result: ByteArray?) {}
        })
        device.connect()
        return device
    }

    /**
     * Wraps a mock, a new plain one unless one is passed in, in a device and connects it.
     */
    private fun connected(mock: MockProtocol = MockProtocol()) = connected(GartaRiaDevice.fromProtocol(mock))

    /**
     * The cast throws ClassCastException if the device's current protocol is not a MockProtocol.
     */
    private val GartaRiaDevice.mock get() = currentProtocol as MockProtocol

    /**
     * An empty frame with status 68, the answer these tests map for accepted writes and the status
     * a PUT gets from mapResponseAnyBody.
     */
    private val ok = TapResponseFrame(68u, ByteArray(0))

    @Test
    fun connectsAndSwitchesProtocols() {
        // The default mock device answers appName with TestApp and the firmware version with
        // 1.100, which the asserts below rely on.
        val device = createDefaultMockDevice()
        val states = mutableListOf<ConnectionState>()
        device.addConnectionStateChangeListener(object : ComProtocol.OnConnectionStatusChangeListener {
            override fun onConnectionStatusChange(newState: ConnectionState, oldState: ConnectionState?) { states.add(newState) }
        }, true)
        connected(device)
        assertTrue(device.isConnected)
        assertEquals(ConnectionState.CONNECTED, device.connectionStatus)
        assertEquals("TestApp", device.service.gartaria.getAppName().get())
        assertEquals("1.100", device.service(DeviceService::class.java).getFirmwareVersion().get())
        assertEquals("TestApp", device.appName)

        // A second protocol of type SOCKET that answers 2.0, so the read after the switch shows
        // which protocol served it.
        val other = MockProtocol().apply { protocolType = HostProtocol.SOCKET; mockOptions.connectDelay = 10; setDisconnectDelay(10) }
        other.mapResponse(DeviceService.R.getFirmwareVersion, "2.0")
        val changes = mutableListOf<Pair<ComProtocol?, ComProtocol?>>()
        device.client.addOnProtocolChangeListener(object : TapClient.OnProtocolChangeListener {
            override fun onProtocolChange(newProtocol: ComProtocol?, oldProtocol: ComProtocol?) { changes.add(newProtocol to oldProtocol) }
        })
        val first = device.currentProtocol
        // Adding the protocol fires no change by itself; useComProtocol fires one, with the new
        // protocol first and the old one second, and leaves the old one disconnected.
        device.client.addComProtocol(other)
        device.useComProtocol(HostProtocol.SOCKET)
        assertEquals(listOf<Pair<ComProtocol?, ComProtocol?>>(other to first), changes)
        assertEquals(2, device.comProtocols.size)
        assertFalse(first!!.isConnected)
        // The switch to a protocol not yet connected is heard as a disconnection
        assertEquals(ConnectionState.DISCONNECTED, states.last())
        // The new protocol starts unconnected, so the device must connect again before it can be
        // read.
        device.connect()
        assertEquals("2.0", device.service.device.getFirmwareVersion().get())

        val errors = mutableListOf<Throwable>()
        device.client.addOnProtocolErrorListener(object : TapClient.OnProtocolErrorListener {
            override fun onProtocolError(err: Throwable) { errors.add(err) }
        })
        // From here every write on the new protocol throws; the read rethrows that IOException to
        // the caller and the error listener receives it too.
        other.setCallback(object : MockProtocol.Callback {
            override fun beforeWrite(message: ByteArray?) { throw IOException("link lost") }
            override fun afterWrite(data: ByteArray?) {}
            override fun beforeRead() {}
            override fun afterRead(result: ByteArray?) {}
        })
        try {
            device.service.device.getFirmwareVersion().get()
            fail()
        } catch (e: IOException) {
        }
        assertEquals(listOf("link lost"), errors.map { it.message })
        device.disconnect()
        assertFalse(device.isConnected)
        // states saw CONNECTED at some point and, after disconnect, ends on DISCONNECTED.
        assertTrue(ConnectionState.CONNECTED in states)
        assertEquals(ConnectionState.DISCONNECTED, states.last())
    }

    @Test
    fun readsAndWritesResourcesThroughServicesCallsAndCommands() {
        val device = connected(createDefaultMockDevice())
        // The exact frame putAppName with Pump would send is built here, so only that request is
        // mapped to ok.
        val putAppName = device.service.gartaria.putAppNameRequest("Pump").toFrame()
        device.mock.mapResponse(putAppName, ok)
        // A typed value is mapped directly; the mock encodes it as the response body.
        device.mock.mapResponse(InterfaceService.R.getSecurityOptions, SecurityOptions(hashPassword = true))

        // typed bodies both ways, and the cache
        assertTrue(device.service.gartaria.putAppName("Pump").execute().isSuccessful)
        assertTrue(device.service.gartaria.getSecurityOptions().get().hashPassword)
        device.mock.mapResponse(BleService.R.getAddress, "01:02:03:04:05:06")
        assertEquals("01:02:03:04:05:06", device.service.ble.getAddress().get())
        // The put did not change the cached name, so this read still gives TestApp.
        assertEquals("TestApp", device.service.gartaria.getAppName().get())
        device.mock.mapResponse(InterfaceService.R.getAppName, "Pump")
        // After remapping, get(true) still gives the cached TestApp while get(false) fetches Pump
        // from the mock and stores it, as the cache lookup below confirms.
        assertEquals("TestApp", device.service.gartaria.getAppName().get(true))
        assertEquals("Pump", device.service.gartaria.getAppName().get(false))
        assertEquals("Pump", device.cache.get(device.service.gartaria.getAppNameRequest()).body())

        // enqueue answers on the main thread
        var answered: String? = null
        // The answer is awaited by idling the main looper up to 101 times with 20 ms sleeps in
        // between, about two seconds in all, until answered is set.
        device.service.device.getFirmwareVersion().enqueue(object : ICallback<String> {
            override fun onResponse(call: ICall<String>, response: TapResponse<String>) { answered = response.body() }
            override fun onFailure(call: ICall<String>, error: Throwable) { fail(error.toString()) }
        })
        for (i in 0..100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (answered != null) break
            Thread.sleep(20)
        }
        assertEquals("1.100", answered)

        // the legacy Command path sends the command's data
        assertEquals("Pump", Call(device.client, Command.GET("/1024//9"), ConverterMapping.ascii, "appName").get())
        // lwm2m.execute runs a PUT Command with or without a converter, and both forms succeed
        // against the default mock.
        assertTrue(device.lwm2m.execute(Command.PUT("/1024//9", "Pump".toByteArray())).isSuccessful)
        assertTrue(device.lwm2m.execute(Command.PUT("/1024//9", "Pump".toByteArray()), ConverterMapping.ascii).isSuccessful)
    }

    @Test
    fun sendsCommandsAsOneMultiRequestOrOneByOne() {
        // mapMultiRequest lets the mock answer a batch, so both calls travel in one GET /1024//89
        // and each result is also stored in the cache.
        val device = connected(createDefaultMockDevice().also { it.mock.mapMultiRequest() })
        fun calls(d: GartaRiaDevice) = arrayOf<TapCall<*, *>>(d.service.gartaria.getAppName(), d.service.device.getFirmwareVersion())

        assertEquals(listOf("TestApp", "1.100"), device.commands(*calls(device)).body().map { it.body() })
        assertEquals(listOf("GET /1024//89"), sent)
        assertEquals("1.100", device.cache.get(device.service.device.getFirmwareVersionRequest()).body())

        // Here unresolved frames get a not-implemented error, so the batch request fails and the
        // device falls back to sending each call on its own path, in the order sent records.
        val plain = connected(createDefaultMockDevice().also { it.mock.mapUnresolvedFrameToNotImplementedTapError() })
        sent.clear()
        assertEquals(listOf("TestApp", "1.100"), plain.commands(*calls(plain)).body().map { it.body() })
        assertEquals(listOf("GET /1024//89", "GET /1024//9", "GET /3//3"), sent)

        val notImplemented = Call(plain.client, Command.GET("/1024//77"), ConverterMapping.ascii, "missing")
        val appName = Call(plain.client, Command.GET("/1024//9"), ConverterMapping.ascii, "appName")
        // The first call's resource is not implemented, so getFirstImplementedResource moves on
        // and returns the app name.
        assertEquals("TestApp", plain.getFirstImplementedResource(notImplemented, appName))
    }

    @Test
    fun sendsSinglePacketsOneShotOrChunked() {
        val device = connected()
        var received: SinglePacket? = null
        // One-shot sends arrive here; the body is decoded back into a SinglePacket for checking.
        device.mock.answer(SinglePacketService.R.writeAndExecuteBytes) { body ->
            received = ConverterMapping.singlePacket.decode(body); ok
        }
        var store = ByteArray(0)
        var chunkError: Int? = null
        var executeError: Int? = null
        // The chunk handler treats the offset as a count of 16-byte blocks, so offset 3 writes
        // from byte 48; store grows to fit and each chunk is copied into place. Once chunkError is
        // set, every chunk fails.
        device.mock.answer(SinglePacketService.R.writeChunk) { body ->
            chunkError?.let { return@answer TapResponseFrame.error(it) }
            val chunk = ConverterMapping.singlePacketChunk.decode(body)
            val at = chunk.offset.toInt() * 16
            store = store.copyOf(maxOf(store.size, at + chunk.data.size))
            chunk.data.copyInto(store, at)
            ok
        }
        var crcMatches = false
        // The execute handler compares the uint32 CRC in the body with the CRC of the stored
        // packet cut to its length; executeError is returned only after that comparison, and a
        // mismatch answers 128.
        device.mock.answer(SinglePacketService.R.executeSinglePacketInStore) { body ->
            // The last chunk comes padded: the packet's real length is in its header
            val length = ConverterMapping.singlePacket.decode(store).header.packetLength.toInt()
            crcMatches = ConverterMapping.uint32.decode(body) == CRC.fromBytes(store.copyOf(length)).toUInt()
            executeError?.let { return@answer TapResponseFrame.error(it) }
            if (crcMatches) ok else TapResponseFrame.error(128)
        }

        val packet = SinglePacket(0u, SinglePacket.Header(messageType = SinglePacket.PacketType.COMMAND),
            SinglePacket.Payload(data = "hello".toByteArray(), padding = ByteArray(0)))
        // A small packet goes in one request, reported as a single final progress of 1 of 1.
        assertEquals(listOf(SinglePacketProgress(1, 1, true)), device.sendSinglePacket(packet).toList().blockingGet())
        assertArrayEquals("hello".toByteArray(), received!!.payload.data)
        assertTrue(received!!.sendTime != 0u)

        val big = SinglePacket(0u, SinglePacket.Header(messageType = SinglePacket.PacketType.COMMAND),
            SinglePacket.Payload(data = ByteArray(300) { it.toByte() }, padding = ByteArray(0)))
        // 300 bytes go in two chunks: progress reports each chunk as not final, then a last entry
        // marked done; store must then decode to the same data and the CRC must match.
        val progress = device.sendSinglePacket(big).toList().blockingGet()
        assertEquals(listOf(SinglePacketProgress(1, 2, false), SinglePacketProgress(2, 2, false),
            SinglePacketProgress(2, 2, true)), progress)
        assertArrayEquals(big.payload.data, ConverterMapping.singlePacket.decode(store).payload.data)
        assertTrue(crcMatches)

        // a refused execute, or a chunk still busy after every retry, fails the send
        fun sendError() = (device.sendSinglePacket(big).test().errors().single() as DeviceResponseError).response.statusInt
        executeError = 0xA1
        assertEquals(0xA1, sendError())
        // executeError stays set, but the chunk failure ends the send first, so 0xA3 is what comes
        // back.
        chunkError = 0xA3
        assertEquals(0xA3, sendError())

        // a zero data size carries the data up to the CRC; offsets past 0xFFFF blocks take 4 bytes
        val unsized = ConverterMapping.singlePacket.encode(SinglePacket(0u, SinglePacket.Header(messageType = SinglePacket.PacketType.COMMAND),
            SinglePacket.Payload(data = "packet".toByteArray(), padding = ByteArray(0))))
        assertArrayEquals("packet".toByteArray(), ConverterMapping.singlePacket.decode(unsized).payload.data)
        // 0x100100 bytes make 0x10010 blocks of 16, past the 0xFFFF that fits in 2 bytes, so the
        // last chunk's offset must survive a 4-byte encode and decode.
        val last = SinglePacketSplitter().chunk(ByteArray(0x100100)).last()
        assertEquals(last.offset, ConverterMapping.singlePacketChunk.decode(ConverterMapping.singlePacketChunk.encode(last)).offset)
    }

    @Test
    fun configuresAndMaintainsTheDevice() {
        val device = connected()
        // The mock keeps the config version and firmware state in these variables, so puts from
        // the configurator are read back by later gets.
        var version = ConverterMapping.stringVersion.encode("0.0.0")
        var state = FirmwareState.NORMAL
        device.mock.answer(FirmwareService.R.getState) { TapResponseFrame.content(ConverterMapping.firmwareState.encode(state)) }
        device.mock.answer(InterfaceService.R.putConfigVersion) { version = it; ok }
        device.mock.answer(InterfaceService.R.getConfigVersion) { TapResponseFrame.content(version) }
        device.mock.mapResponse(InterfaceService.R.reloadConfig)

        assertFalse(device.configurator.isConfigured())
        // setupConfigState leaves 255.255.65535 as the config version, which does not count as
        // configured; applyConfig with 1.2.0 does.
        device.configure { it.configurator.setupConfigState() }
        assertEquals("255.255.65535", device.service.gartaria.getConfigVersion().get())
        assertFalse(device.configurator.isConfigured())
        device.configurator.applyConfig("1.2.0")
        assertTrue(device.configurator.isConfigured())
        // With the firmware reported as UPDATING, setupConfigState refuses with
        // UnexpectedFirmwareState.
        state = FirmwareState.UPDATING
        try {
            device.configurator.setupConfigState()
            fail()
        } catch (e: TapConfiguratorError) {
            assertEquals(TapConfiguratorError.Code.UnexpectedFirmwareState, e.code)
        }

        // the password goes hashed when the security options say so
        device.mock.mapResponse(InterfaceService.R.getCurrentGroupId, 3u)
        for (hashed in listOf(false, true)) {
            device.mock.mapResponse(InterfaceService.R.getSecurityOptions, SecurityOptions(hashPassword = hashed))
            val frame = if (hashed) device.service.group.changePasswordKeyRequest(3u,
                KeoComCrypto.GartaRia_Session_Password_Hash("new")).toFrame()
            else device.service.group.changePasswordRequest(3u, "new").toFrame()
            device.mock.mapResponse(frame, ok)
            assertTrue(device.changePassword("new").isSuccessful)
        }

        // a reboot clears the cache and the auth state
        device.mock.mapResponse(device.service.gartaria.putAppNameRequest("Pump").toFrame(), ok)
        device.mock.mapResponse(DeviceService.R.reboot, 68)
        device.mock.mapResponse(DeviceService.R.factoryReset, 68)
        // A successful putAppName marks the device as needing a reboot.
        device.service.gartaria.putAppName("Pump").execute().successful()
        assertTrue(device.isRebootRequired)
        device.setAuthState(AuthState("admin"))
        // reboot clears the reboot flag, the auth state and the cached config version read
        // earlier; factoryReset also logs out.
        device.reboot()
        assertFalse(device.isRebootRequired)
        assertFalse(device.getAuthState().isLoggedIn())
        assertNull(device.cache.getOrNull(device.service.gartaria.getConfigVersionRequest()))
        device.setAuthState(AuthState("admin"))
        device.factoryReset()
        assertFalse(device.getAuthState().isLoggedIn())
    }

    @Test
    fun mocksADeviceForTheSdkUsers() {
        // willSucceed gives a mock that is already connected, and the factory also survives a
        // Parcel round trip.
        val mock = MockProtocolFactory.willSucceed(10).create(RuntimeEnvironment.getApplication())
        assertTrue(mock.isConnected)
        val parcel = Parcel.obtain()
        parcel.writeParcelable(MockProtocolFactory(), 0)
        parcel.setDataPosition(0)
        assertTrue(parcel.readParcelable<MockProtocolFactory>(javaClass.classLoader) is MockProtocolFactory)
        mock.mapResponse(InterfaceService.R.getAppName, "Mocked")
        mock.mapResponseError(DeviceService.R.getFirmwareVersion, 163)
        mock.mapResponseAnyBody(InterfaceService.R.putAppName)
        // With unresolved frames mapped to not-implemented, an unknown path gets 161, while the
        // PUT mapped for any body gets 68.
        mock.mapUnresolvedFrameToNotImplementedTapError()
        assertEquals(161u, mock.resolve(TapRequestFrame.get("/9//9")).status)
        assertEquals(68u, mock.resolve(TapRequestFrame.create(TapRequestFrame.MethodType.PUT, "/1024//9", "x".toByteArray())).status)

        val device = GartaRiaDevice.fromProtocol(mock)
        assertEquals("Mocked", device.service.gartaria.getAppName().get())
        // A mapped error status comes back as an unsuccessful response from execute but is thrown
        // as DeviceResponseError from get.
        val firmware = device.service.device.getFirmwareVersion().execute()
        assertFalse(firmware.isSuccessful)
        assertEquals(163u, firmware.codeRet())
        try {
            device.service.device.getFirmwareVersion().get()
            fail()
        } catch (e: DeviceResponseError) {
            assertEquals(163, e.response.statusInt)
        }
    }

    @Test(timeout = 10000, expected = TimeOutException::class)
    fun mockReadWithNoPendingAnswerTimesOut() {
        val mock = MockProtocol()
        // Nothing is mapped, so read has no answer and must end in TimeOutException;
        // sendTimeoutMillis is set to 200 here, well inside the test's 10-second limit.
        mock.getConfiguration().sendTimeoutMillis = 200
        mock.read()
    }
}
