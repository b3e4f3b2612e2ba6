/*
 * Builds a test device over a MockProtocol that answers the app name, app path, config version,
 * firmware flavor and firmware version requests with fixed strings. The mappings are all set on
 * the protocol before GartaRiaDevice.fromProtocol wraps it.
 */
package com.gartaria.android.device.testing.mockdevices

import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.device.device.api.service.definition.DeviceService
import com.gartaria.android.device.device.api.service.definition.InterfaceService
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.testing.mapResponse

fun createDefaultMockDevice(): GartaRiaDevice
{
    val mockProtocol = MockProtocol()
    mockProtocol
        .mapResponse(InterfaceService.R.getAppName, "TestApp")
        .mapResponse(InterfaceService.R.getAppPath, "TOOD")
        .mapResponse(InterfaceService.R.getConfigVersion, "1.0.0")
        .mapResponse(DeviceService.R.getFirmwareFlavor, "MOCKTAP")
        .mapResponse(DeviceService.R.getFirmwareVersion, "1.100")
    return GartaRiaDevice.fromProtocol(mockProtocol)
}
