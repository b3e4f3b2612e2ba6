package com.gartaria.example

import android.os.Looper
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.device.api.device.auth.AuthStateChangeCallback
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthState
import com.gartaria.android.device.device.api.service.definition.InterfaceService
import com.gartaria.android.device.device.impl.model.SecurityOptions
import com.gartaria.android.device.testing.mapLoginSuccessful
import com.gartaria.android.device.testing.mapResponse
import com.gartaria.android.device.testing.mockdevices.createDefaultMockDevice
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The README's example: the SDK on the mock device. Run: mvn -B test -Dtest=LibraryExample */
@RunWith(RobolectricTestRunner::class)
class LibraryExample {

    @Test
    fun run() {
        // A mock Tap: its MockProtocol answers the frames mapped to it.
        val device = createDefaultMockDevice()
        (device.currentProtocol as MockProtocol).setConnectDelay(100)
            .mapResponse(InterfaceService.R.getSecurityOptions, SecurityOptions())
            .mapLoginSuccessful()

        device.connect()
        println("Connected: ${device.isConnected} (${device.connectionStatus})")

        // The login task runs in the background and answers on the main thread.
        val login = device.login("admin", "secret")
        login.execute(object : AuthStateChangeCallback {
            override fun onNewAuthState(newState: AuthState) = println("Logged in as ${newState.username}")
            override fun onAuthFailure(e: Throwable) = println("Login failed: $e")
        })
        // Blocks for up to 10 s on the background login. The callback is still queued on the main
        // looper after that.
        login.get(10, TimeUnit.SECONDS)
        // Running the main looper delivers the queued auth callback, which prints the login
        // result.
        shadowOf(Looper.getMainLooper()).idle()

        // Values read through the services.
        println("App name: " + device.service.gartaria.getAppName().get())
        println("Config version: " + device.service.gartaria.getConfigVersion().get())
        println("Firmware: " + device.service.device.getFirmwareVersion().get())
        device.disconnect()
    }
}
