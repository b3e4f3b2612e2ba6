package com.gartaria.stubs.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.protocol.ble.BLEPacketBuilder
import com.gartaria.android.communication.protocol.ble.BLEPacketSplitter
import com.gartaria.android.communication.protocol.ble.Constants
import com.gartaria.android.communication.protocol.ble.characteristics.CharacteristicAdapter
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothManager
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Stand-in for a Tap at the far end of a BLE link (the device itself is not rebuilt). Set on a
 * Robolectric BluetoothDevice, it takes each GATT connection made to it: it offers the given
 * service with its notifying buffer characteristic, takes the chunks the protocol writes
 * (ShadowBluetoothGatt's latest written bytes), rebuilds the frame, answers it with
 * mock.resolve(frame) and notifies the answer back in chunks. The GATT callbacks reach the protocol
 * on the stand-in's own thread, as they come from the Bluetooth stack's thread on a phone, and
 * none reaches a GATT that has been closed, as close() unregisters the app's callback on a phone.
 */
class TapBleStandIn(
    private val mock: MockProtocol,
    private val serviceUuid: UUID = Constants.SERVICE_SPP_OVER_LE,
    private val bufferUuid: UUID = Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER,
) : ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    companion object {
        private const val DISCONNECTION_REPORT_DELAY_MILLIS = 1000L
    }

    private val link = Executors.newSingleThreadExecutor()
    private val request = BLEPacketBuilder(256)
    private var payloadSize = Constants.MAX_BLE_WRITE_SIZE

    private fun deliver(gatt: BluetoothGatt, callback: () -> Unit) =
        link.execute { if (!shadowOf(gatt).isClosed) callback() }

    /**
     * The stack reports a disconnection a moment after it: long enough for the app to close the
     * GATT, which then hears nothing more.
     */
    private fun awaitClose(gatt: BluetoothGatt) {
        val end = System.currentTimeMillis() + DISCONNECTION_REPORT_DELAY_MILLIS
        while (!shadowOf(gatt).isClosed && System.currentTimeMillis() < end) Thread.sleep(1)
    }

    fun attachTo(device: BluetoothDevice): TapBleStandIn {
        shadowOf(device).setGattConnectionInterceptor(this)
        return this
    }

    override fun onNewGattConnection(gatt: BluetoothGatt) {
        val shadow = shadowOf(gatt)
        val service = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val buffer = BluetoothGattCharacteristic(
            bufferUuid,
            BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE,
        )
        buffer.addDescriptor(BluetoothGattDescriptor(CharacteristicAdapter.CLIENT_CHARACTERISTIC_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(buffer)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(buffer)
        val app = shadow.gattCallback
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
                val manager = RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    shadowOf(manager).addDevice(BluetoothProfile.GATT, newState, g.device)
                } else {
                    ShadowBluetoothManager.reset()
                    link.execute { awaitClose(g) }
                }
                deliver(g) { app.onConnectionStateChange(g, status, newState) }
            }

            override fun onServicesDiscovered(g: BluetoothGatt, status: Int) =
                deliver(g) { app.onServicesDiscovered(g, status) }

            override fun onMtuChanged(g: BluetoothGatt, mtu: Int, status: Int) {
                payloadSize = mtu - 3
                deliver(g) { app.onMtuChanged(g, mtu, status) }
            }

            override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) =
                deliver(g) { app.onDescriptorWrite(g, descriptor, status) }

            override fun onCharacteristicWrite(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                request.append(shadow.latestWrittenBytes)
                deliver(g) { app.onCharacteristicWrite(g, characteristic, status) }
                if (!request.hasAllChunks()) return
                val valid = request.isChecksumValid
                val frame = request.getData()
                request.reset()
                // A frame whose checksum does not match is dropped, unanswered.
                if (!valid) return
                val answer = BLEPacketSplitter.wrapWithChecksum(mock.resolve(frame), payloadSize - 1)
                while (answer.hasNextPacket()) {
                    val chunk = answer.nextPacket
                    deliver(g) {
                        characteristic.value = chunk
                        app.onCharacteristicChanged(g, characteristic, chunk)
                    }
                }
            }
        })
        shadow.notifyConnection(gatt.device.address)
    }
}
