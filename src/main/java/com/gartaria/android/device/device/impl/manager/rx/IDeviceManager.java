/*
 * Empty package-private interface that RxDeviceManager implements.
 */
package com.gartaria.android.device.device.impl.manager.rx;

interface IDeviceManager {
}
