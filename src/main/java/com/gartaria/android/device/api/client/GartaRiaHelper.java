package com.gartaria.android.device.api.client;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.gartaria.android.core.util.Constants;

public class GartaRiaHelper {
    public interface HostProtocol {
        int BLE = 0x40;
        int BT = 0x02;
        int WiFi = 0x20;
        int GSM = 0x04;
        int NFC = 0x01;
    }

    public static String IS_GARTARIA_SERIAL_NUMBER = "(IoTize|IoTzPr)([0-9A-Za-z]){12}";
    public static String IS_GARTARIA_NAME = "(.*IoTize.*)|(.*_([0-9A-Fa-f]){5}$)";

    /**
     * A BSSID starting with a listed manufacturer prefix is enough; otherwise the SSID name
     * decides.
     */
    public static boolean IsGartaRiaWiFi(WifiConfiguration wifiConf) {
        for (String id : Constants.WIFI_DEVICE_MANUFACT_LIST)
            if (wifiConf.BSSID != null && wifiConf.BSSID.toUpperCase().startsWith(id))
                return true;

        // TODO: check on communication with GartaRia device
        return IsGartaRiaName(wifiConf.SSID);
    }

    /**
     * A BSSID starting with a listed manufacturer prefix is enough; otherwise the SSID name
     * decides.
     */
    public static boolean IsGartaRiaWiFi(ScanResult scanWifi) {
        if (scanWifi != null && scanWifi.BSSID != null) for (String id : Constants.WIFI_DEVICE_MANUFACT_LIST)
            if (scanWifi.BSSID.toUpperCase().startsWith(id))
                return true;

        // TODO: check on communication with GartaRia device
        return scanWifi != null && IsGartaRiaName(scanWifi.SSID);
    }

    /**
     * Matches names containing GartaRia, or ending in an underscore and five hex digits, such as
     * Tap_1A2B3.
     */
    public static boolean IsGartaRiaName(String name) {
        return (name != null && !name.isEmpty() && name.matches(IS_GARTARIA_NAME));
    }
}
