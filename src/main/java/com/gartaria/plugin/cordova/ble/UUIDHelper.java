package com.gartaria.plugin.cordova.ble;

import com.gartaria.android.communication.protocol.ble.scanner.BLEScanner;

import java.util.UUID;

public class UUIDHelper {

    /**
     * Takes a full UUID, or a 16- or 32-bit short form in hex such as "180d", which stands for
     * 0000180d-0000-1000-8000-00805f9b34fb in the Bluetooth base UUID.
     */
    public static UUID uuidFromString(String uuid) {
        // Up to 8 characters is read as a hex short form; anything longer must be full UUID text.
        if (uuid.length() <= 8) {
            // Parsed as a long so that 8 digits above 7fffffff still fit; the cast keeps their 32
            // bits.
            return BLEScanner.convertUUIDFromInteger((int) Long.parseLong(uuid, 16));
        }
        return UUID.fromString(uuid);
    }
}
