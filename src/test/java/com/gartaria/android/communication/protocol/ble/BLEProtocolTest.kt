package com.gartaria.android.communication.protocol.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothProfile
import com.gartaria.android.communication.client.impl.TapClient
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.TapResponseFrame
import com.gartaria.android.communication.client.impl.model.content
import com.gartaria.android.communication.client.impl.model.get
import com.gartaria.android.communication.client.impl.protocol.ComProtocol
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.protocol.ble.exception.CannotWriteCharacteristicException
import com.gartaria.android.communication.protocol.ble.exception.InvalidGattStatusException
import com.gartaria.android.communication.protocol.ble.exception.UnexpectedDisconnectionException
import com.gartaria.android.device.api.client.exceptions.NotATapDeviceException
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.testing.mockdevices.createDefaultMockDevice
import com.gartaria.stubs.ble.TapBleStandIn
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import com.gartaria.plugin.cordova.ble.BLEProtocol as CordovaBLEProtocol

@RunWith(RobolectricTestRunner::class)
class BLEProtocolTest {

    private val context = RuntimeEnvironment.getApplication()
    private val address = "00:11:22:AA:BB:CC"
    private val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)

    // Long enough for several 20-byte chunks each way
    private val request = TapRequestFrame.get("/1024//4", ByteArray(40) { it.toByte() })
    /**
     * Descending bytes differ from the request's ascending ones, so an echoed request cannot pass
     * as the answer.
     */
    private val answer = ByteArray(70) { (100 - it).toByte() }

    private fun standIn(service: UUID, buffer: UUID) = TapBleStandIn(
        MockProtocol().mapResponse(request, TapResponseFrame.content(answer)), service, buffer,
    ).attachTo(device)

    private fun connect(protocol: ComProtocol) = TapClient.fromProtocol(protocol).apply { connect() }

    /** Exchanges the frame, and gives the size of the last chunk written. */
    private fun exchange(protocol: ComProtocol): Int {
        val client = connect(protocol)
        val response = client.send(request)
        assertEquals(69u, response.status)
        assertArrayEquals(answer, response.data)
        client.disconnect()
        assertFalse(client.isConnected)
        // The shadow of the most recent GATT connection holds the bytes of its latest write.
        return shadowOf(shadowOf(device).bluetoothGatts.last()).latestWrittenBytes.size
    }

    // The whole frame, its checksum and offset bytes in one chunk
    private val mtuChunkSize = MockProtocol().tapRequestConverter.encode(request).size + 2

    @Test
    fun exchangesFramesInTwentyByteChunks() {
        standIn(Constants.SERVICE_SPP_OVER_LE, Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER)
        // On the plain service each written chunk, offset byte included, must fit
        // Constants.MAX_BLE_WRITE_SIZE. The address is given in lower case, so the factory must
        // accept it that way.
        assertTrue(exchange(BLEProtocolFactory(address.lowercase()).create(context)) <= Constants.MAX_BLE_WRITE_SIZE)
    }

    @Test
    fun exchangesFramesInMtuChunks() {
        standIn(Constants.SERVICE_SPP_OVER_LE_FAST, Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER_FAST)
        // On the fast service the whole encoded request, with its checksum and offset, goes out in
        // a single write.
        assertEquals(mtuChunkSize, exchange(BLEProtocol.fromAddress(context, address)))
    }

    @Test
    fun cordovaProtocolExchangesFrames() {
        standIn(Constants.SERVICE_SPP_OVER_LE_FAST, Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER_FAST)
        assertEquals(mtuChunkSize, exchange(CordovaBLEProtocol.fromDevice(context, device)))
    }

    @Test
    fun reconnectsAtOnceRepeatedly() {
        standIn(Constants.SERVICE_SPP_OVER_LE_FAST, Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER_FAST)
        // Twelve immediate connect, send and disconnect rounds per protocol catch state left over
        // from the previous connection.
        for (protocol in listOf(BLEProtocol.fromDevice(context, device), CordovaBLEProtocol.fromDevice(context, device))) {
            val client = TapClient.fromProtocol(protocol)
            repeat(12) {
                client.connect()
                assertArrayEquals(answer, client.send(request).data)
                client.disconnect()
            }
        }
    }

    @Test
    fun deviceReadsValuesMappedOnTheStandIn() {
        val mock = createDefaultMockDevice().currentProtocol as MockProtocol
        TapBleStandIn(mock).attachTo(device)
        val fast = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:AA:BB:DD")
        TapBleStandIn(mock, Constants.SERVICE_SPP_OVER_LE_FAST, Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER_FAST).attachTo(fast)
        for (protocol in listOf(BLEProtocol.fromDevice(context, device), CordovaBLEProtocol.fromDevice(context, fast))) {
            val tap = GartaRiaDevice.fromProtocol(protocol)
            tap.connect()
            assertEquals("TestApp", tap.service.gartaria.getAppName().get())
            assertEquals("1.100", tap.service.device.getFirmwareVersion().get())
            tap.disconnect()
        }
    }

    @Test
    fun deviceWithoutTapServiceIsNotATap() {
        // A device offering only the upgrade service still connects, but the first send must fail
        // as not a Tap.
        standIn(Constants.SERVICE_UPGRADE_UUID, Constants.CHARACTERISTIC_UPGRADE_APP_INFO)
        val client = connect(BLEProtocol.fromDevice(context, device))
        try {
            client.send(request)
            fail()
        } catch (e: NotATapDeviceException) {
        }
    }

    @Test
    fun refusedChunkWriteFailsTheRequest() {
        standIn(Constants.SERVICE_SPP_OVER_LE, Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER)
        for (protocol in listOf(BLEProtocol.fromDevice(context, device), CordovaBLEProtocol.fromDevice(context, device))) {
            val client = connect(protocol)
            val gatt = shadowOf(shadowOf(device).bluetoothGatts.last())
            // From here on every characteristic write the shadow sees is refused.
            gatt.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE)
            try {
                client.send(request)
                fail()
            } catch (e: CannotWriteCharacteristicException) {
            }
            // The refused writes hold up no request after them
            gatt.setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS)
            assertArrayEquals(answer, client.send(request).data)
            client.disconnect()
        }
    }

    @Test
    fun readAfterTheLinkDroppedFailsWithTheDrop() {
        standIn(Constants.SERVICE_SPP_OVER_LE, Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER)
        for (protocol in listOf(BLEProtocol.fromDevice(context, device), CordovaBLEProtocol.fromDevice(context, device))) {
            connect(protocol)
            // The shadow reports the link as down; the protocol notices this asynchronously, so
            // the test waits until it no longer counts as connected before reading.
            shadowOf(shadowOf(device).bluetoothGatts.last()).notifyDisconnection(address)
            while (protocol.isConnected) Thread.sleep(10)
            try {
                protocol.read()
                fail()
            } catch (e: UnexpectedDisconnectionException) {
            }
        }
    }

    @Test
    fun connectRefusedWithGattErrorThrows() {
        // The stack answers each connection with status 133, GATT_ERROR
        shadowOf(device).setGattConnectionInterceptor { shadowOf(it).gattCallback.onConnectionStateChange(it, GattStatusCode.GATT_ERROR, BluetoothProfile.STATE_DISCONNECTED) }
        // With no retries allowed, the first GATT_ERROR must surface as InvalidGattStatusException
        // rather than start another attempt.
        val android = BLEProtocol.fromDevice(context, device).apply { bleConfig.maxConnectRetry = 0 }
        val cordova = CordovaBLEProtocol.fromDevice(context, device).apply { bleConfig.maxConnectRetry = 0 }
        // bleConnect is called directly on each protocol, without a client in between.
        for (bleConnect in listOf(android::bleConnect, cordova::bleConnect)) {
            try {
                bleConnect()
                fail()
            } catch (e: InvalidGattStatusException) {
            }
        }
    }

    @Test
    fun failedMtuChangeCompletesTheRequest() {
        // The stack refuses each MTU change
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val app = shadowOf(gatt).gattCallback
            // The replacement callback forwards only onMtuChanged to the protocol's own callback,
            // always with GATT_FAILURE. Other events reach the base class's empty methods.
            shadowOf(gatt).setGattCallback(object : BluetoothGattCallback() {
                override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) = app.onMtuChanged(g, mtu, BluetoothGatt.GATT_FAILURE)
            })
        }
        val results = mutableListOf<Int>()
        val android = BLEProtocol.fromDevice(context, device).apply { connectToGatt() }
        android.requestMtuSize(android.gatt, 100, object : BLEProtocol.OnGattOperationCallback {
            override fun onResult(result: Int) { results.add(result) }
            override fun onError(gattException: Exception) {}
        })
        val cordova = CordovaBLEProtocol.fromDevice(context, device).apply { connectToGatt() }
        cordova.requestMtuSize(cordova.gatt, 100, object : CordovaBLEProtocol.OnGattOperationCallback {
            override fun onResult(status: Int) { results.add(status) }
            override fun onError(error: Exception) {}
        })
        // Each protocol must report the failed status through onResult, not through onError or
        // silence, so the waiting MTU request completes.
        assertEquals(listOf(BluetoothGatt.GATT_FAILURE, BluetoothGatt.GATT_FAILURE), results)
    }
}
