/*
 * Receives scan results: a device discovered, a device lost, or a scan failure.
 */
package com.gartaria.android.device.api.device.scanner;

public interface IOnDeviceDiscovered<DataType> {

    void onDeviceDiscovered(DataType data);

    void onDeviceLost(DataType data);

    void onScanFailed(Throwable throwable);
}
