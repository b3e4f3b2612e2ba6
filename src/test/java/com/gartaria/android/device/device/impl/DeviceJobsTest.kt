package com.gartaria.android.device.device.impl

import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.communication.client.impl.protocol.ConnectionState
import com.gartaria.android.device.testing.mockdevices.createDefaultMockDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {

    private fun quick(device: GartaRiaDevice): GartaRiaDevice {
        val mock = device.currentProtocol as MockProtocol
        mock.mockOptions.connectDelay = 10
        mock.setDisconnectDelay(10)
        return device
    }

    @Test
    fun connectsAndReadsTheDefaultMockDevice() {
        val device = quick(createDefaultMockDevice())
        device.connect()
        assertTrue(device.isConnected)
        assertEquals(ConnectionState.CONNECTED, device.connectionStatus)
        assertEquals("Tap", device.appName)
        assertEquals("TestApp", device.service.gartaria.getAppName().get())
        assertEquals("TestApp", device.appName)
        assertEquals("1.100", device.service.device.getFirmwareVersion().get())
        device.disconnect()
        assertFalse(device.isConnected)
    }
}
