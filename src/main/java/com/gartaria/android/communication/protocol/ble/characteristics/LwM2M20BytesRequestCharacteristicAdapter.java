package com.gartaria.android.communication.protocol.ble.characteristics;

import android.bluetooth.BluetoothGattCharacteristic;

import com.gartaria.android.communication.protocol.ble.BLEProtocol;
import com.gartaria.android.communication.protocol.ble.Constants;

/**
 * The Tap service without MTU negotiation: each written chunk fits the default 20-byte payload.
 */
public class LwM2M20BytesRequestCharacteristicAdapter extends AbstractLwM2MRequestCharacteristic {

    public LwM2M20BytesRequestCharacteristicAdapter(BLEProtocol protocol, BluetoothGattCharacteristic characteristic) {
        super(protocol, characteristic);
    }

    @Override
    protected int getChunkDataSize() {
        // One byte of each write is the offset, so a 20-byte write carries 19 frame bytes.
        return Constants.MAX_BLE_WRITE_SIZE - 1;
    }
}
