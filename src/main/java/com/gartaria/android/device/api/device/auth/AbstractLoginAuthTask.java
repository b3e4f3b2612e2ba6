/*
 * Fixes AsyncTask types: callback parameters, no progress value, and an AuthState result.
 */
package com.gartaria.android.device.api.device.auth;

import android.os.AsyncTask;

public abstract class AbstractLoginAuthTask extends AsyncTask<AuthStateChangeCallback, Void, DeviceAuth.AuthState> {

}
