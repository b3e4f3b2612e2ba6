/*
 * Single-method hook that applies configuration to an object of type T.
 */
package com.gartaria.android.device.device.api;

public interface TapConfigurator<T> {
    void configure(T t);
}
