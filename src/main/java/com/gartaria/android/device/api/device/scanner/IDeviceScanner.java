/*
 * Scanner contract typed by DataType: a setter for the discovery callback, plus start and stop
 * controls.
 */
package com.gartaria.android.device.api.device.scanner;

public interface IDeviceScanner<DataType> {

    void setOnDeviceDiscoveredCallback(IOnDeviceDiscovered<DataType> onDeviceDiscoveredCallback);

    void start();

    void stop();
}
