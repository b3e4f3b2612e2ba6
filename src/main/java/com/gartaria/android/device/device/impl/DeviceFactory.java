package com.gartaria.android.device.device.impl;

import android.content.Context;

/**
 * Factory to create an {@link IGartaRiaDevice}
 */
public interface DeviceFactory {

    /**
     * May block and throw; AsyncDeviceFactoryTask calls it off the main thread.
     */
    IGartaRiaDevice create(Context context) throws Exception;

}
