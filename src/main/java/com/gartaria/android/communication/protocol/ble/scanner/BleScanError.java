/*
 * Exception whose message carries the failed BLE scan error code.
 */
package com.gartaria.android.communication.protocol.ble.scanner;

class BleScanError extends Exception {
    public BleScanError(int errorCode) {
        super("BLE scan failed (error code: " + errorCode + ")");
    }
}
