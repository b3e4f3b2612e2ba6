package com.gartaria.plugin.cordova.ble.characteristics;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.gartaria.android.communication.protocol.ble.Constants;
import com.gartaria.plugin.cordova.ble.BLEProtocol;

/**
 * The fast Tap service: the MTU is raised first, then each written chunk fills the MTU's payload.
 */
public class LwM2MMTURequestCharacteristicAdapter extends AbstractLwM2MRequestCharacteristic {

    /**
     * Room for a whole frame in one chunk: its checksum and offset bytes and the 3-byte ATT header.
     */
    public static final int REQUESTED_MTU = Constants.MAX_BLE_FRAME_SIZE + 5;
    /**
     * The ATT header takes this many bytes of the MTU, leaving the rest for the written value.
     */
    private static final int ATT_HEADER_SIZE = 3;

    public LwM2MMTURequestCharacteristicAdapter(BLEProtocol protocol, BluetoothGattCharacteristic characteristic) {
        super(protocol, characteristic);
    }

    @Override
    public void initialize(BluetoothGatt gatt, BLEProtocol.OnGattOperationCallback callback) {
        // Notifications are enabled only after the MTU request has finished, so super.initialize
        // runs in its callback.
        protocol.requestMtuSize(gatt, REQUESTED_MTU, new BLEProtocol.OnGattOperationCallback() {
            @Override
            public void onResult(int status) {
                // This runs whatever the status; getChunkDataSize follows whatever MTU the
                // protocol then reports.
                LwM2MMTURequestCharacteristicAdapter.super.initialize(gatt, callback);
            }

            @Override
            public void onError(Exception err) {
                // On failure notifications are never enabled, so isInitialized stays false.
                error = err;
            }
        });
    }

    /**
     * The protocol's MTU is the 20-byte payload until one is negotiated, then the ATT MTU.
     */
    @Override
    protected int getChunkDataSize() {
        int mtu = protocol.getMTU();
        // E.g. an MTU of 247 gives 247 - 3 - 1 = 243 frame bytes per chunk. An MTU at or below
        // MAX_BLE_WRITE_SIZE gives MAX_BLE_WRITE_SIZE - 1.
        return (mtu > Constants.MAX_BLE_WRITE_SIZE ? mtu - ATT_HEADER_SIZE : Constants.MAX_BLE_WRITE_SIZE) - 1;
    }
}
