/*
 * Fixes AsyncTask types for a task that takes callbacks and produces an AuthState.
 */
package com.gartaria.android.device.api.device.auth;

import android.os.AsyncTask;

public abstract class AbstractLogoutAuthTask extends AsyncTask<AuthStateChangeCallback, Void, DeviceAuth.AuthState> {

}
