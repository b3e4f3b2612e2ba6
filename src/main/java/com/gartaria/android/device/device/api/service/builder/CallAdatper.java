/*
 * Adapts a Call<T> into a result of type R.
 */
package com.gartaria.android.device.device.api.service.builder;

public interface CallAdatper <R,T>{
    R adapt(Call<T> call);
}
