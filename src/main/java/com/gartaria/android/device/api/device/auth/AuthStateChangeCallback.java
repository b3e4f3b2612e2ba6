/*
 * Callback that reports either a new AuthState or the Throwable behind a failure.
 */
package com.gartaria.android.device.api.device.auth;

public interface AuthStateChangeCallback {
    void onNewAuthState(DeviceAuth.AuthState newState);

    void onAuthFailure(Throwable e);
}
