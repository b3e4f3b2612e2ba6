/*
 * Receives the outcome of an ICall: a TapResponse on completion, or a Throwable on failure.
 */
package com.gartaria.android.device.device.api.service.builder;

import com.gartaria.android.device.device.impl.response.TapResponse;

public interface ICallback<T> {
    void onResponse(ICall<T> call, TapResponse<T> response);

    void onFailure(ICall<T> call, Throwable error);
}
