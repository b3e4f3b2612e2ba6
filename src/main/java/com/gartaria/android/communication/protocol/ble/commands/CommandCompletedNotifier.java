/*
 * Contract for reporting how a BLE command ended: a status or an exception.
 */
package com.gartaria.android.communication.protocol.ble.commands;

public interface CommandCompletedNotifier {

    void notifyResult(int status);
    void notifyError(Exception err);

}
