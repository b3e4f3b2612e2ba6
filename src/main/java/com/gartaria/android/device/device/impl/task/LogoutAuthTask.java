/*
 * Logs the device out in the background and reports the resulting auth state to the callbacks
 * passed to the task. doInBackground turns encryption off, calls the logout endpoint and sets
 * ANONYMOUS; any throwable along the way is logged and stored. The device's state at that point is
 * returned, and onPostExecute gives it to each callback.
 */
package com.gartaria.android.device.device.impl.task;

import android.util.Log;

import com.gartaria.android.device.api.device.auth.AbstractLogoutAuthTask;
import com.gartaria.android.device.api.device.auth.AuthStateChangeCallback;
import com.gartaria.android.device.api.device.auth.DeviceAuth;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.response.TapResponse;

import kotlin.Unit;

public class LogoutAuthTask extends AbstractLogoutAuthTask {
  private static final String TAG = "LogoutAuthTask";

  private AuthStateChangeCallback[] callbacks;
  private Throwable error;
  private final GartaRiaDevice device;

  public LogoutAuthTask(GartaRiaDevice device) {
    this.device = device;
  }

  @Override
  protected DeviceAuth.AuthState doInBackground(AuthStateChangeCallback... callbacks) {
    // Stored so that onPostExecute can reach the same callbacks later.
    this.callbacks = callbacks;
    try {
      device.encryption(false, true);
      TapResponse<Unit> response = device.service.gartaria.logout().execute();
      response.successful();
      device.setAuthState(DeviceAuth.AuthState.ANONYMOUS);
    } catch (Throwable throwable) {
      Log.w(TAG, throwable.getMessage(), throwable);
      this.error = throwable;
    }
    // On failure setAuthState is skipped, so the callbacks get whatever state the device still
    // reports, not ANONYMOUS.
    return device.getAuthState();
  }

  @Override
  protected void onPostExecute(DeviceAuth.AuthState newState) {
    // This guards against a null varargs array. An empty array simply notifies no one.
    if (callbacks != null) {
      for (AuthStateChangeCallback callback : callbacks) {
        callback.onNewAuthState(newState);
      }
    }
  }
}
