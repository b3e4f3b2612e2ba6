/*
 * Error for a failed checksum check: the message shows the data as rendered by
 * Helper.ByteArrayToHexString plus the checksum, and both values are stored privately.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import com.gartaria.android.core.util.Helper;

public class BLEChecksumException extends BLEComException {

    private final byte[] data;
    private final int checksum;

    public BLEChecksumException(byte[] data, int checksum) {
        super("Invalid BLE checksum found for data "+ Helper.ByteArrayToHexString(data) + " (checksum = "+checksum+")");
        this.data = data;
        this.checksum = checksum;
    }
}
