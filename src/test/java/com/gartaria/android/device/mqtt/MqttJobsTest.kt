/*
 * Runs the MQTT relay and data log jobs against a LoopbackBroker that is started before and
 * stopped after each test. Each uses a default mock device whose MQTT settings point at that
 * broker. In the relay test, MqttRelayTap forwards broker requests to the mock while a second
 * device talks through MQTTRelayProtocolFactory. Other tests publish through
 * DeviceMqttClientFactory or run DataLogEngine, which publishes dequeued packets or, with no
 * broker listening, reports upload errors. A separate GartaRiaMQTTClient subscribes and collects
 * payloads into a queue, which each test polls with a timeout.
 */
package com.gartaria.android.device.mqtt

import android.os.Looper
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.protocol.mqtt.GartaRiaMQTTClient
import com.gartaria.android.communication.protocol.mqtt.LoopbackBroker
import com.gartaria.android.device.datalog.DataLogEngine
import com.gartaria.android.device.device.api.service.definition.DataLogService
import com.gartaria.android.device.device.api.service.definition.DeviceService
import com.gartaria.android.device.device.api.service.definition.MqttService
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.device.impl.model.SinglePacket
import com.gartaria.android.device.device.impl.response.TapResponse
import com.gartaria.android.device.relay.mqtt.MQTTRelayProtocolFactory
import com.gartaria.android.device.testing.mapResponse
import com.gartaria.android.device.testing.mockdevices.createDefaultMockDevice
import com.gartaria.stubs.mqtt.MqttRelayTap
import org.eclipse.paho.client.mqttv3.MqttException
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** MQTT relay and data log to MQTT on a mock device and a real broker. */
@RunWith(RobolectricTestRunner::class)
class MqttJobsTest {

    /**
     * Used both as the mock's serial number answer and in the data log topic.
     */
    private val serial = "SN0042"
    /**
     * Shared by the mock's relay net key answer and the MqttRelayTap, so both sides use the same
     * key.
     */
    private val netKey = "net-key"
    private val broker = LoopbackBroker()
    /**
     * The one packet every dequeue answers with; its encoded form is what the broker must receive.
     */
    private val packet = SinglePacket(0u, SinglePacket.Header(messageType = SinglePacket.PacketType.DATA_LOG),
        SinglePacket.Payload(data = "log".toByteArray(), padding = ByteArray(0)))

    @Before
    fun startBroker() {
        broker.start()
    }

    @After
    fun stopBroker() {
        broker.stop()
    }

    /** A connected mock device whose MQTT settings point at the broker. */
    private fun mockDevice(port: Int = broker.port): GartaRiaDevice {
        // port defaults to the running broker. Tests pass 0, or the port of a broker that was
        // never started, to get an endpoint without a port or one nobody listens on.
        val device = createDefaultMockDevice()
        val mock = device.currentProtocol as MockProtocol
        mock.mockOptions.connectDelay = 10
        mock.setDisconnectDelay(10)
        mock.mapResponse(DeviceService.R.getSerialNumber, serial)
            .mapResponse(MqttService.R.getBrokerHostname, broker.host)
            .mapResponse(MqttService.R.getBrokerPort, port.toString())
            .mapResponse(MqttService.R.getClientId, "relay-phone")
            .mapResponse(MqttService.R.getUsername, "tap-user")
            .mapResponse(MqttService.R.getPassword, "tap-password")
            .mapResponse(MqttService.R.getRelayNetKey, netKey)
            .mapResponse(MqttService.R.getRequestTopic, "tap/requests")
            .mapResponse(DataLogService.R.dequeueOnePacket, packet)
        // Connected before returning, since the relay and data log jobs read their settings from
        // the device.
        device.connect()
        // The serial number is then in the device's cache, as after DeviceManager's readRequiredInfo.
        device.service.device.getSerialNumber().get()
        return device
    }

    private fun subscribe(topic: String): BlockingQueue<ByteArray> {
        val received = LinkedBlockingQueue<ByteArray>()
        val subscriber = GartaRiaMQTTClient(broker.uri, "cloud", topic)
        // Connect and subscribe are both awaited, so nothing published after subscribe returns is
        // missed.
        subscriber.connect().waitForCompletion()
        subscriber.subscribe(topic, 1) { _, message -> received.add(message.payload) }.waitForCompletion()
        return received
    }

    @Test
    fun relayedDeviceReadsValuesThroughTheBroker() {
        val device = mockDevice()
        // The relay tap answers requests from the broker with the same mock, matched by serial and
        // net key.
        val tap = MqttRelayTap(broker.uri, serial, netKey, device.currentProtocol as MockProtocol).start()
        // The exported endpoint is the broker URI built from the mocked hostname and port.
        val info = MQTTRelayProtocolFactory.exportRelayInfos(device)
        assertEquals(broker.uri, info.endpoint)

        // The relayed device's answers come from the mock through the broker, so they match the
        // default mock device's own values.
        val relayed = GartaRiaDevice.fromProtocol(MQTTRelayProtocolFactory(device).create(RuntimeEnvironment.getApplication()))
        relayed.connect()

        assertEquals("TestApp", relayed.service.gartaria.getAppName().get())
        assertEquals("1.100", relayed.service.device.getFirmwareVersion().get())
        relayed.disconnect()
        tap.stop()
    }

    @Test
    fun relayEndpointWithoutPortKeepsItsScheme() {
        val device = mockDevice(port = 0)
        // With port 0 the endpoint is the tcp scheme and host with no port part.
        assertEquals("tcp://${broker.host}", MQTTRelayProtocolFactory.MqttRelayInfo.getRelayEndpoint(device.service.mqtt))
    }

    @Test
    fun deviceMqttClientPublishesOnTheDevicesBroker() {
        val received = subscribe("tap/requests")
        // The device's client publishes on the mocked request topic, which is the topic subscribed
        // above.
        val client = DeviceMqttClientFactory(mockDevice()).create()

        client.publish("ping".toByteArray(), 1).waitForCompletion()

        assertEquals("ping", String(received.poll(5, TimeUnit.SECONDS)!!))
        client.disconnect().waitForCompletion()
    }

    /**
     * Upload errors go into a blocking queue so the test can wait on them with a timeout; sent
     * packets and the stop callback are recorded too.
     */
    private class Recorder : DataLogEngine.Listener {
        val uploadErrors = LinkedBlockingQueue<Exception>()
        val sent = mutableListOf<TapResponse<*>?>()
        var stopped = false
        override fun onGetNextPacketError(error: Exception, tapResponse: TapResponse<*>?) {}
        override fun onUploadPacketError(error: Exception, tapResponse: TapResponse<*>?) { uploadErrors.add(error) }
        override fun onPacketSent(tapResponse: TapResponse<*>?) { sent.add(tapResponse) }
        override fun onPacketFromDevice(tapResponse: TapResponse<*>?) {}
        override fun onStop() { stopped = true }
        override fun onPacketCountUpdate(packetCount: Int) {}
    }

    @Test
    fun dataLogEnginePublishesDequeuedPackets() {
        // The data log topic is built from the device's serial.
        val received = subscribe("GARTARIA_CLOUD/$serial/DATALOG")
        val device = mockDevice()
        val recorder = Recorder()
        // With a limit of 2 the engine stops after publishing two packets, which is when it calls
        // onStop.
        val engine = DataLogEngine().setDeviceClient(device).setMqttClient(DataLogMqttClientFactory.create(device))
            .setPeriod(10).setLimit(2)
        engine.setListener(recorder)

        engine.execute()

        val raw = DataLogService.R.dequeueOnePacket.responseBodyConverter!!.encode(packet)
        // Each published payload equals the packet encoded by the dequeue converter, so the engine
        // publishes the body as read from the device.
        repeat(2) { assertArrayEquals(raw, received.poll(10, TimeUnit.SECONDS)) }
        // get waits for the engine to finish; idling the main looper then delivers listener
        // callbacks posted there.
        engine.get(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        // The listener gets each packet that was sent
        assertEquals(List(2) { raw.toList() }, recorder.sent.map { it?.rawBody()?.toList() })
        assertTrue(recorder.stopped)
    }

    @Test
    fun dataLogUploadToADownBrokerIsReported() {
        // A LoopbackBroker that was never started leaves its port with no broker listening, so
        // every upload fails.
        val device = mockDevice(port = LoopbackBroker().port)
        val recorder = Recorder()
        val engine = DataLogEngine().setDeviceClient(device).setMqttClient(DataLogMqttClientFactory.create(device))
            .setPeriod(10).setNoLimit()
        engine.setListener(recorder)

        engine.execute()

        assertTrue(recorder.uploadErrors.poll(10, TimeUnit.SECONDS) is MqttException)
        // The packet read but not sent is tried once more before the engine stops.
        assertTrue(recorder.uploadErrors.poll(10, TimeUnit.SECONDS) is MqttException)
        // The failed uploads cancel the engine, and no packet is reported as sent.
        assertTrue(engine.isCancelled)
        assertTrue(recorder.sent.isEmpty())
        // The cancelled engine still tells its listener it stopped
        val end = System.currentTimeMillis() + 5000
        while (!recorder.stopped && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        assertTrue(recorder.stopped)
    }
}
