package com.gartaria.android.communication.protocol.ble;

/**
 * A single BLE operation that may throw, so callers can run it and handle failures uniformly.
 */
public interface BLECommandRunnable {

    /**
     * run ble command
     *
     * @throws Exception
     */
    void run() throws Exception;

}
