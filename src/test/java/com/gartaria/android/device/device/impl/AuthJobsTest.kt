/*
 * Drives logins, logouts and encryption setup on a GartaRiaDevice whose MockProtocol is paired
 * with TapSide, a simulated device holding the user admin, a password, the security options and
 * optionally a wrong server key. Each written message is decoded into sent, so tests can check
 * which request paths went over the link once encryption is on. Auth state changes are collected
 * through listeners, and login results through the task callback after the main looper is idled.
 */
package com.gartaria.android.device.device.impl

import android.os.Looper
import com.gartaria.android.communication.client.impl.model.TapRequestFrame
import com.gartaria.android.communication.client.impl.model.toLogString
import com.gartaria.android.communication.client.impl.testing.MockProtocol
import com.gartaria.android.device.api.device.auth.AuthStateChangeCallback
import com.gartaria.android.device.api.device.auth.DeviceAuth
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthState
import com.gartaria.android.device.device.api.service.definition.DeviceService
import com.gartaria.android.device.device.impl.model.SecurityOptions
import com.gartaria.android.device.device.impl.scram.InvalidServerKeyError
import com.gartaria.stubs.tap.TapSide
import com.gartaria.android.device.testing.mapResponse
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {

    /**
     * Every frame the device writes, decoded; JUnit makes a fresh test instance per test, so this
     * starts empty in each.
     */
    private val sent = mutableListOf<TapRequestFrame>()

    private fun device(options: SecurityOptions, password: String = "secret", wrongServerKey: Boolean = false): Pair<GartaRiaDevice, TapSide> {
        val mock = MockProtocol()
        mock.mockOptions.connectDelay = 10
        mock.setDisconnectDelay(10)
        val tap = TapSide(mock, "admin", password, options, wrongServerKey)
        // The firmware version is mapped so that reads after login, plain or encrypted, have an
        // answer to check.
        mock.mapResponse(DeviceService.R.getFirmwareVersion, "1.100")
        mock.setCallback(object : MockProtocol.Callback {
            override fun beforeWrite(message: ByteArray?) { sent.add(mock.tapRequestConverter.decode(message!!)) }
            override fun afterWrite(data: ByteArray?) {}
            override fun beforeRead() {}
            override fun afterRead(result: ByteArray?) {}
        })
        // The device is connected before it is returned, so tests can log in straight away.
        val device = GartaRiaDevice.fromProtocol(mock)
        device.connect()
        return device to tap
    }

    /** Runs the login task as a caller does and returns what its callback got. */
    private fun login(device: GartaRiaDevice, password: String = "secret"): Any? {
        var result: Any? = null
        val task = device.login("admin", password)
        task.execute(object : AuthStateChangeCallback {
            override fun onNewAuthState(newState: AuthState) { result = newState }
            override fun onAuthFailure(e: Throwable) { result = e }
        })
        // get waits up to 10 seconds for the task; idling the main looper afterwards lets any
        // callback posted there run before result is read.
        task.get(10, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        return result
    }

    @Test
    fun logsInPlainOrHashedAsTheSecurityOptionsSayAndLogsOut() {
        // The same sequence runs once with default options and once with hashPassword, each time
        // on a fresh device.
        for (options in listOf(SecurityOptions(), SecurityOptions(hashPassword = true))) {
            val (device, _) = device(options)
            val states = mutableListOf<AuthState>()
            device.addAuthStateListener(object : DeviceAuth.AuthStateListener {
                // Each state is copied into a new AuthState so the list keeps the values seen at
                // notification time.
                override fun onAuthStateChanged(state: AuthState) { states.add(AuthState(state.username, state.state)) }
            })

            // A wrong password fails with DeviceAuth.Error and announces no state change, as the
            // final list of two states shows.
            val failure = login(device, "wrong")
            assertEquals("Invalid login/password", (failure as DeviceAuth.Error).message)
            assertFalse(device.getAuthState().isLoggedIn())

            assertEquals("admin", (login(device) as AuthState).username)
            assertTrue(device.getAuthState().isLoggedIn("admin"))
            assertFalse(device.isEncryptionEnabled)

            device.logout().execute().get(10, TimeUnit.SECONDS)
            assertFalse(device.getAuthState().isLoggedIn())
            // Only the successful login and the logout were announced, in that order.
            assertEquals(listOf(AuthState("admin"), AuthState.ANONYMOUS), states)
        }
    }

    @Test
    fun loginWithoutCallbackSetsTheAuthStateOnce() {
        val (device, _) = device(SecurityOptions())
        val states = mutableListOf<AuthState>()
        device.addAuthStateListener(object : DeviceAuth.AuthStateListener {
            override fun onAuthStateChanged(state: AuthState) { states.add(AuthState(state.username, state.state)) }
        })

        // Without a callback the result comes from get, and the listener still hears the login
        // exactly once.
        assertTrue(device.login("admin", "secret").execute().get(10, TimeUnit.SECONDS)!!.isLoggedIn("admin"))
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(device.getAuthState().isLoggedIn("admin"))
        assertEquals(listOf(AuthState("admin")), states)
    }

    @Test
    fun scramLoginAgreesTheSessionKeyAndEncrypts() {
        val (device, tap) = device(SecurityOptions(scramActivated = true))

        assertEquals("admin", (login(device) as AuthState).username)

        // After the SCRAM exchange both sides hold the same session key and encryption is on.
        assertArrayEquals(tap.sessionKey, device.getSessionKey())
        assertTrue(device.isEncryptionEnabled)
        sent.clear()
        assertEquals("1.100", device.service.device.getFirmwareVersion().get())
        // With encryption on, the firmware read leaves as a single /1024//48 frame instead of its
        // plain /3//3 path.
        assertEquals(listOf("/1024//48"), sent.map { it.header.path.toLogString() })
    }

    @Test
    fun scramLoginRefusesAServerWithTheWrongKey() {
        val (device, _) = device(SecurityOptions(scramActivated = true), wrongServerKey = true)

        // A wrong server key fails the login with InvalidServerKeyError and leaves the device
        // neither logged in nor encrypting.
        assertTrue(login(device) is InvalidServerKeyError)
        assertFalse(device.getAuthState().isLoggedIn())
        assertFalse(device.isEncryptionEnabled)
    }

    @Test
    fun encryptedSessionStartsFromTheDeviceKey() {
        val (device, tap) = device(SecurityOptions())

        // Encryption can be turned on without a login; the session key then matches the one
        // TapSide holds.
        device.enableEncryption(true)
        assertArrayEquals(tap.sessionKey, device.getSessionKey())
        sent.clear()
        assertEquals("1.100", device.service.device.getFirmwareVersion().get())
        assertEquals(listOf("/1024//48"), sent.map { it.header.path.toLogString() })

        // A reset agrees a new key with the device
        val first = device.getSessionKey()
        device.encryption(true, true)
        // The new key must differ from the first, and reads still succeed with it.
        assertFalse(first!!.contentEquals(device.getSessionKey()!!))
        assertEquals("1.100", device.service.device.getFirmwareVersion().get())

        // Turning encryption off drops the session key, and the next read goes out on its plain
        // path.
        device.encryption(false, true)
        assertNull(device.getSessionKey())
        sent.clear()
        assertEquals("1.100", device.service.device.getFirmwareVersion().get())
        assertEquals(listOf("/3//3"), sent.map { it.header.path.toLogString() })
    }
}
