/*
 * Mutable BLE settings with public fields: one connect retry, service-upgrade check on.
 */
package com.gartaria.android.communication.protocol.ble;

public class BLEConfig {

    public int maxConnectRetry = 1;
    public boolean checkServiceUpgrade = true;

}
