/*
 * Tests BLE scanning: the scanner, fed Robolectric scan results, must report only devices that
 * advertise the Tap service. It also checks that the Cordova plugin's request options become
 * per-service scan filters, and that a ServiceDescription serialises a GATT service to JSON with
 * its characteristics, property flags and descriptors.
 */
package com.gartaria.android.communication.protocol.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.os.ParcelUuid
import com.gartaria.android.communication.protocol.ble.scanner.BLEScanner
import com.gartaria.android.device.api.device.scanner.IOnDeviceDiscovered
import com.gartaria.plugin.cordova.ble.models.RequestDeviceOptions
import com.gartaria.plugin.cordova.ble.models.ServiceDescription
import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BLEScanTest {

    private val adapter = BluetoothAdapter.getDefaultAdapter()

    /** A device advertising one 128-bit service UUID. */
    private fun advertiser(address: String, service: UUID): ScanResult {
        // The record is one advertising structure: length 17, AD type 7 (complete list of 128-bit
        // service UUIDs), then the UUID in little-endian order with the low 64 bits first, 18
        // bytes in all.
        val record = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN).put(17).put(7)
            .putLong(service.leastSignificantBits).putLong(service.mostSignificantBits).array()
        return ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record), -60, 0)
    }

    @Test
    fun scannerReportsTapsAndKeepsOutOthers() {
        // Both results are queued before the scan starts; only the first advertises the SPP
        // service.
        shadowOf(adapter.bluetoothLeScanner).addScanResult(advertiser("00:11:22:33:44:55", Constants.SERVICE_SPP_OVER_LE))
        shadowOf(adapter.bluetoothLeScanner).addScanResult(advertiser("66:77:88:99:AA:BB", Constants.SERVICE_UPGRADE_UUID))
        val found = mutableListOf<String>()
        val scanner = BLEScanner(RuntimeEnvironment.getApplication(), adapter)
        scanner.setOnDeviceDiscoveredCallback(object : IOnDeviceDiscovered<BLEScanner.BLEScanData> {
            override fun onDeviceDiscovered(data: BLEScanner.BLEScanData) {
                found.add(data.device.address)
            }

            override fun onDeviceLost(data: BLEScanner.BLEScanData) {}
            override fun onScanFailed(throwable: Throwable) {}
        })
        scanner.start()
        scanner.stop()
        // The assertion relies on the queued results being delivered by the time stop returns, and
        // the upgrade-service device must be filtered out.
        assertEquals(listOf("00:11:22:33:44:55"), found)
    }

    @Test
    fun requestOptionsBecomeScanFilters() {
        // "180d" is a 16-bit short UUID expanded onto the Bluetooth base UUID. The empty filter
        // adds no scan filter, so the two listed services give exactly two filters, in order.
        val options = Gson().fromJson(
            """{"filters":[{"services":["${Constants.SERVICE_SPP_OVER_LE_FAST}","180d"]},{}]}""",
            RequestDeviceOptions::class.java,
        )
        assertEquals(
            listOf(ParcelUuid(Constants.SERVICE_SPP_OVER_LE_FAST), ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb")),
            options.scanFilters.map { it.serviceUuid },
        )
    }

    @Test
    fun serviceDescriptionDescribesAGattService() {
        val service = BluetoothGattService(Constants.SERVICE_SPP_OVER_LE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val buffer = BluetoothGattCharacteristic(
            Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER,
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            0,
        )
        // 0x2902 is the standard Client Characteristic Configuration descriptor, through which
        // notifications are switched on.
        buffer.addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
        service.addCharacteristic(buffer)

        val json = JsonParser.parseString(Gson().toJson(ServiceDescription(service))).asJsonObject
        assertEquals(Constants.SERVICE_SPP_OVER_LE.toString(), json["uuid"].asString)
        val characteristic = json["characteristics"].asJsonArray.single().asJsonObject
        assertEquals(Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER.toString(), characteristic["uuid"].asString)
        val properties = characteristic["properties"].asJsonObject
        // Only flags that are true are kept, and read and notify must appear in that order in the
        // JSON's keys.
        assertEquals(listOf("read", "notify"), properties.keySet().filter { properties[it].asBoolean })
        val descriptor = characteristic["descriptors"].asJsonArray.single().asJsonObject
        assertEquals("00002902-0000-1000-8000-00805f9b34fb", descriptor["uuid"].asString)
        assertEquals(BluetoothGattDescriptor.PERMISSION_WRITE, descriptor["permissions"].asInt)
    }
}
