/*
 * Tests device creation and registration with MockProtocolFactory. Its static builder is replaced
 * before each test to build a mock Tap with serial SN42. After each test the builder is restored
 * and the default DeviceManager is cleared, so registrations do not leak between tests.
 * ProtocolDeviceFactory, AsyncDeviceFactoryTask and RxDeviceManager each build a device, read its
 * required info, register it and report progress codes in a fixed order, and DeviceManager
 * replaces a device registered under an existing tag. A device that cannot answer its required
 * info is reported and left disconnected; idleUntil runs the main looper so callbacks posted there
 * can arrive.
 */
package com.gartaria.android.device.device.impl.manager

import android.os.Looper
import com.gartaria.android.communication.client.impl.protocol.exception.ConnectionException
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.client.impl.testing.MockProtocolFactory
import com.gartaria.android.device.api.device.scanner.IOnDeviceDiscovered
import com.gartaria.android.device.device.api.exception.UnknownDeviceException
import com.gartaria.android.device.device.api.service.definition.DeviceService
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.device.impl.factory.AsyncDeviceFactoryTask
import com.gartaria.android.device.device.impl.factory.ProtocolDeviceFactory
import com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode.*
import com.gartaria.android.device.device.impl.manager.rx.RxDeviceManager
import com.gartaria.android.device.scanner.impl.protocol.ServiceScanner
import com.gartaria.android.device.testing.mapMultiRequest
import com.gartaria.android.device.testing.mapResponse
import com.gartaria.android.device.testing.mockdevices.createDefaultMockDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ManagersTest {

    /**
     * A getter, so each use fetches the application from Robolectric's current environment.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /** The mock Tap: the default mock device's mapping, its serial number and multi-requests. */
    private fun tap(serial: String = "SN42"): MockProtocol =
        (createDefaultMockDevice().currentProtocol as MockProtocol).apply {
            // The serial answered here becomes the registration tag, as the SN42 lookups below
            // show.
            mapResponse(DeviceService.R.getSerialNumber, serial)
            mapMultiRequest()
            setConnectDelay(10)
            setDisconnectDelay(10)
        }

    /**
     * Saved at construction so restore can put the shared static builder back after each test.
     */
    private val defaultBuilder = MockProtocolFactory.builder

    @Before
    fun mockFactoryBuildsTheTap() {
        // Replaced for every test because MockProtocolFactory builds through this static builder;
        // each build calls tap() again.
        MockProtocolFactory.builder = object : MockProtocolFactory.MockProtocolBuilder {
            override fun build() = tap()
        }
    }

    @After
    fun restore() {
        MockProtocolFactory.builder = defaultBuilder
        // Clears devices registered by earlier tests, which would otherwise still be found under
        // SN42 or their tags.
        DeviceManager.getDefaultInstance().clear()
    }

    /**
     * Polls every 10 ms for up to 10 seconds, then asserts, so a condition that never holds fails
     * the test instead of hanging it.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!condition() && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only when the shadow looper is idled.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(condition())
    }

    @Test
    fun protocolDeviceFactoryBuildsRegistersAndReports() {
        // With no tag and no further options, the device is tagged with its serial number and
        // disconnected at the end, as the events and checks below show.
        val factory = ProtocolDeviceFactory(MockProtocolFactory())
        val events = mutableListOf<Any>()
        factory.eventStreams.subscribe { events.add(it.id) }
        val device = factory.create(context)
        // The sequence ends in DEVICE_DISCONNECTING because this factory does not keep the
        // connection.
        assertEquals(listOf(CONNECTING_TO_DEVICE, CONNECTED_TO_DEVICE, READ_BASIC_DEVICE_INFO_START,
            READ_BASIC_DEVICE_INFO_END, DEVICE_REGISTERED, DEVICE_DISCONNECTING), events)
        assertEquals("SN42", device.tag)
        assertSame(device, DeviceManager.getDefaultInstance().get("SN42"))
        assertFalse(device.isConnected)

        // The tag pump replaces the serial as the registration key, and true keeps the device
        // connected.
        val kept = ProtocolDeviceFactory(MockProtocolFactory(), "pump", true).create(context)
        assertTrue(kept.isConnected)
        assertSame(kept, DeviceManager.getDefaultInstance().get("pump"))

        // a device that cannot answer its required info is reported, disconnected and not registered
        MockProtocolFactory.builder = object : MockProtocolFactory.MockProtocolBuilder {
            // A bare MockProtocol has no mapped answers, so reading the basic info fails.
            override fun build() = MockProtocol().setConnectDelay(10).setDisconnectDelay(10)
        }
        val failing = ProtocolDeviceFactory(MockProtocolFactory(), "mute")
        // Cleared so the tail compared below comes only from the failing factory.
        events.clear()
        failing.eventStreams.subscribe { events.add(it.id) }
        try {
            failing.create(context)
            fail()
        } catch (e: Exception) {
            assertTrue(e.message!!.startsWith("Reading basic configuration info failed"))
        }
        // On failure the error is reported before disconnecting, and the device is never
        // registered under mute.
        assertEquals(listOf(ERROR_OCCURRED, DEVICE_DISCONNECTING), events.takeLast(2))
        assertFalse(DeviceManager.getDefaultInstance().hasDevice("mute"))
    }

    @Test
    fun asyncTaskReportsTheDeviceOrTheError() {
        val calls = mutableListOf<Any>()
        val callback = object : AsyncDeviceFactoryTask.ICallback {
            override fun onStart() { calls.add("start") }
            override fun onSuccess(gartaRiaDevice: GartaRiaDevice) { calls.add(gartaRiaDevice) }
            override fun onError(error: Throwable) { calls.add(error) }
        }
        // The callbacks arrive only as the main looper is idled, so idleUntil runs it until
        // onStart and one result are recorded.
        AsyncDeviceFactoryTask(context, callback).execute(ProtocolDeviceFactory(MockProtocolFactory(), "async", true))
        idleUntil { calls.size == 2 }
        assertEquals("start", calls[0])
        assertTrue((calls[1] as GartaRiaDevice).isConnected)

        calls.clear()
        // The callback can also be set after construction. willFailConnect makes connect fail, and
        // onError receives a ConnectionException.
        AsyncDeviceFactoryTask(context).setCallback(callback)
            .execute(ProtocolDeviceFactory(MockProtocolFactory.willFailConnect(10)))
        idleUntil { calls.size == 2 }
        assertTrue(calls[1] is ConnectionException)
    }

    @Test
    fun rxDeviceManagerStreamsTheCreationSteps() {
        // toList collects every progress event until completion; the last one carries the created
        // device as its payload.
        val events = RxDeviceManager(context).create(MockProtocolFactory()).toList().blockingGet()
        // Unlike ProtocolDeviceFactory's default, this stream starts with protocol and device
        // creation and has no disconnect step, so the device stays connected.
        assertEquals(listOf(CREATING_COM_PROTOCOL, CREATING_DEVICE, CONNECTING_TO_DEVICE, CONNECTED_TO_DEVICE,
            READ_BASIC_DEVICE_INFO_START, READ_BASIC_DEVICE_INFO_END, DEVICE_REGISTERED), events.map { it.id })
        val device = events.last().payload as GartaRiaDevice
        assertTrue(device.isConnected)
        assertSame(device, DeviceManager.getDefaultInstance().get("SN42"))

        // materialize turns the error into a notification, so the test can take it instead of
        // having blockingFirst throw.
        val error = RxDeviceManager(context).create(MockProtocolFactory.willFailConnect(10)).materialize()
            .filter { it.isOnError }.blockingFirst().error
        assertTrue(error is ConnectionException)
    }

    @Test
    fun deviceManagerCreatesRegistersReplacesAndRemoves() {
        val manager = DeviceManager.newInstance()
        val progress = mutableListOf<CreateDeviceProgressCode>()
        val created = mutableListOf<GartaRiaDevice>()
        val removed = mutableListOf<GartaRiaDevice>()
        // The progress listener and both device listeners record every callback, so replacement
        // and removal can be checked in order.
        manager.setProgressListener { progress.add(it) }
        manager.addListener(DeviceManager.OnDeviceCreatedListener { created.add(it) })
        manager.addListener(DeviceManager.OnDeviceRemovedListener { removed.add(it) })

        // The same progress as the factory, without the disconnect step: create keeps the device
        // connected.
        val first = manager.create(tap())
        assertEquals(listOf(CONNECTING_TO_DEVICE, CONNECTED_TO_DEVICE, READ_BASIC_DEVICE_INFO_START,
            READ_BASIC_DEVICE_INFO_END, DEVICE_REGISTERED), progress)
        assertSame(first, manager.get("SN42"))
        // The fourth body of the required info is 1.100, the firmware version the default mock
        // device answers.
        assertEquals("1.100", DeviceManager.readRequiredInfo(first).body()[3].body())

        // the same tag replaces the older device, which is removed and disconnected
        val second = GartaRiaDevice.fromProtocol(tap()).apply { tag = "SN42" }
        // Registering a second device under SN42 replaces the first. The created listener sees
        // both, the removed listener sees the first, and the first is disconnected, which the test
        // waits for.
        manager.registerDevice(second)
        assertSame(second, manager.get("SN42"))
        assertEquals(listOf(first, second), created)
        assertEquals(listOf(first), removed)
        idleUntil { !first.isConnected }

        // a device that cannot answer its required info is not left connected
        val mute = MockProtocol().setConnectDelay(10).setDisconnectDelay(10)
        try {
            manager.create(mute, "mute")
            fail()
        } catch (e: Exception) {
        }
        // isConnected is false right after the throw, so create disconnects a device whose
        // required info fails.
        assertFalse(mute.isConnected)

        // Removing the remaining device reports it to the removed listener, and get then throws
        // UnknownDeviceException for its tag.
        manager.remove(second)
        assertEquals(listOf(first, second), removed)
        try {
            manager.get("SN42")
            fail()
        } catch (e: UnknownDeviceException) {
        }
    }

    @Test
    fun serviceScannerHandsOnItsResults() {
        val found = mutableListOf<ServiceScanner.ScanResult>()
        val scanner = ServiceScanner()
        scanner.setOnDeviceDiscoveredCallback(object : IOnDeviceDiscovered<ServiceScanner.ScanResult> {
            override fun onDeviceDiscovered(data: ServiceScanner.ScanResult) { found.add(data) }
            override fun onDeviceLost(data: ServiceScanner.ScanResult) {}
            override fun onScanFailed(throwable: Throwable) {}
        })
        // A MOCK result carries a MockProtocolFactory, so the device built from it below is this
        // test's tap with serial SN42.
        val result = ServiceScanner.ScanResult.MOCK("Tap", "mock", MockProtocolFactory())
        scanner.notifyResult(result)
        scanner.start()
        scanner.notifyResult(result)
        scanner.stop()
        scanner.notifyResult(result)
        // Only the result found while started is handed on
        assertEquals("Tap", found.single().title)
        // The factory handed on by the scanner builds a working device, tagged by its serial.
        val device = ProtocolDeviceFactory(found.single().protcolFactory).create(context)
        assertEquals("SN42", device.tag)
    }
}
