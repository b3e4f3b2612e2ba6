/*
 * Logs a user into a device on a background thread, then reports the result on completion. If no
 * security options were given, they are first read from the device, and their scramActivated flag
 * selects the SCRAM or the regular login. Regular login sends either a hashed or a plain password
 * and maps failure codes to errors. SCRAM login also stores the session key on the device and
 * turns on encryption. doInBackground must run before onPostExecute, because it fills the
 * callbacks and error fields that onPostExecute reads.
 */
package com.gartaria.android.device.device.impl.task

import android.util.Log
import com.gartaria.android.core.util.KeoComCrypto
import com.gartaria.android.device.api.device.auth.AbstractLoginAuthTask
import com.gartaria.android.device.api.device.auth.AuthStateChangeCallback
import com.gartaria.android.device.api.device.auth.DeviceAuth
import com.gartaria.android.device.api.device.auth.DeviceAuth.AuthState
import com.gartaria.android.device.device.impl.GartaRiaDevice
import com.gartaria.android.device.device.impl.model.LoginCredential
import com.gartaria.android.device.device.impl.model.LoginCredentialHashed
import com.gartaria.android.device.device.impl.model.SecurityOptions
import com.gartaria.android.device.device.impl.response.DeviceResponseError
import com.gartaria.android.device.device.impl.scram.ScramAuth

class LoginAuthTask(
  private val device: GartaRiaDevice,
  private val username: String,
  private val password: String,
  private var interfaceLockOptions: SecurityOptions? = null
) : AbstractLoginAuthTask() {

  companion object {
    private const val TAG = "LoginAuthTask"
  }

  /**
   * Stays null until doInBackground runs, and in that case onPostExecute notifies no one.
   */
  private var callbacks: Array<out AuthStateChangeCallback>? = null
  /**
   * Filled by a thrown exception or by a failed regular-login response, and handed to
   * onAuthFailure when no state was produced.
   */
  private var error: Exception? = null

  override fun doInBackground(vararg callbacks: AuthStateChangeCallback): AuthState? {
    this.callbacks = callbacks
    var authState: AuthState? = null
    try {
      // Fetched options are kept in the field; a null body makes the !! below throw, and that
      // exception is stored as the error.
      if (interfaceLockOptions == null) {
        Log.d(TAG, "Reading interface lock options from device...")
        interfaceLockOptions = device.service.gartaria.getSecurityOptions().execute().body()
      }
      authState = if (interfaceLockOptions!!.scramActivated) scramLogin() else regularLogin()
    } catch (e: Exception) {
      error = e
    }

    return authState
  }

  private fun regularLogin(): AuthState? {
    Log.i(TAG, "regularLogin")
    val response =
      if (interfaceLockOptions!!.hashPassword) {
        val passwordHash = KeoComCrypto.GartaRia_Session_Password_Hash(password)
        device.service.gartaria
          .loginWithHash(LoginCredentialHashed(username, passwordHash))
          .execute()
      } else {
        device.service.gartaria.login(LoginCredential(username, password)).execute()
      }

    var authState: AuthState? = null
    // A successful response gives a state that holds only the username.
    if (response.isSuccessful) {
      authState = AuthState(username)
    } else {
      error =
        when (response.codeRet()) {
          129u,
          134u ->
            DeviceAuth.Error("Invalid login/password")
          163u -> DeviceAuth.Error("Too many login attempt")
          else ->
            DeviceResponseError(response)
        }
    }
    return authState
  }

  private fun scramLogin(): AuthState {
    Log.i(TAG, "scramLogin")
    val auth = ScramAuth(device)
    val creds = ScramAuth.Credentials(username, password)

    // Failure here can only show up as a thrown exception, which doInBackground catches, because
    // this method always returns a state.
    auth.login(creds)
    Log.d(TAG, "Scram login successful!")
    val authState = AuthState(username, AuthState.State.LOGGED_IN, auth.sessionKey)

    // The session key and encryption are set only after auth.login returns.
    device.setSessionKey(auth.sessionKey)
    device.enableEncryption(true)

    return authState
  }

  /**
   * device.authState is set once per login, then each callback gets either the new state or the
   * stored error.
   */
  override fun onPostExecute(authState: AuthState?) {
    // The device keeps its earlier auth state when login fails.
    if (authState != null) device.setAuthState(authState)
    callbacks?.forEach {
      if (authState != null) {
        it.onNewAuthState(authState)
      } else it.onAuthFailure(error)
    }
  }

}
