/*
 * Error with no arguments whose fixed message says the device lacks a Tap communication service.
 */
package com.gartaria.android.communication.protocol.ble.exception;

public class LwM2MCharacteristicNotAvailable extends BLEComException {
    public LwM2MCharacteristicNotAvailable() {
        super("This BLE device does not have a Tap communication service.");
    }
}
