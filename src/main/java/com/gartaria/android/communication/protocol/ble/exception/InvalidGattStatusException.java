/*
 * Wraps a GATT status code that is not a success. The constructor turns the code into a readable
 * message through statusCodeToString and keeps the raw value for getStatus. The three-argument
 * form first delegates to the two-argument one, then records the characteristic involved.
 */
package com.gartaria.android.communication.protocol.ble.exception;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.gartaria.android.communication.protocol.ble.GattStatusCode;

public class InvalidGattStatusException extends BLEComException {

    private BluetoothGattCharacteristic characteristic;
    private final int mStatus;

    public InvalidGattStatusException(BluetoothGatt gatt, int status) {
        super(statusCodeToString(status));
        this.mStatus = status;
    }
    public InvalidGattStatusException(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        this(gatt, status);
        this.characteristic = characteristic;
    }

    private static String statusCodeToString(int code) {
        switch (code) {
            case BluetoothGatt.GATT_SUCCESS:
                // GATT_SUCCESS (0) throws IllegalArgumentException from inside the constructor, so
                // this exception can never hold a success code. As a result, getStatusCodeString
                // never reaches this branch either.
                throw new IllegalArgumentException("BLE_HCI_STATUS_CODE_SUCCESS found. this is not a BLE error");
            case GattStatusCode.GATT_ERROR:
                return "General BLE error (code "+code+"). " +
                        "It usually appears when a device is not reachable or from any other occasion.";
            case GattStatusCode.BLE_HCI_CONNECTION_TIMEOUT: //0x08
                return "BLE could not establish a connection in specified period " +
                        " (code "+code+"). Maybe device is currently connected to something else?";
            // The code is appended as a decimal int, so a hex constant such as 0x13 prints as
            // "code 19".
            case GattStatusCode.BLE_HCI_REMOTE_USER_TERMINATED_CONNECTION: //0x13
                return "BLE remote device has forced a disconnect (code "+code+").";
            case GattStatusCode.BLE_HCI_LOCAL_HOST_TERMINATED_CONNECTION: //0x16
                return "BLE connection error (code "+code+")";
            default:
                // Any status without its own case gets this generic text.
                return "BLE error with code "+code;
        }
    }

    public int getStatus() {
        return this.mStatus;
    }

    public String getStatusCodeString() {
        // The text is rebuilt from the stored code on each call instead of being read from
        // getMessage.
        return statusCodeToString(mStatus);
    }
}
