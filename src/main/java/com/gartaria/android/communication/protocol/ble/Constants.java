/*
 * Shared BLE values: service and characteristic UUIDs, write and frame size limits in bytes, and
 * the default GATT connection priority, which is the platform's high priority setting.
 */
package com.gartaria.android.communication.protocol.ble;

import android.bluetooth.BluetoothGatt;

import java.util.UUID;

public class Constants {
    public static final UUID SERVICE_SPP_OVER_LE = UUID.fromString("6c7b16c2-2a5b-8c9f-cf42-d31425470e7b");
    public static final UUID SERVICE_SPP_OVER_LE_FAST = UUID.fromString("7c7b16c2-2a5b-8c9f-cf42-d31425470e7b");
    public static final UUID SERVICE_UPGRADE_UUID = UUID.fromString("9e5d1e47-5c13-43a0-8635-82ad38a1386f");

    public static final UUID CHARACTERISTIC_SPP_Over_LE_BUFFER = UUID.fromString("cc5c5491-b3be-9287-cb42-f7a6a29a50d5");
    public static final UUID CHARACTERISTIC_SPP_Over_LE_BUFFER_FAST = UUID.fromString("dc5c5491-b3be-9287-cb42-f7a6a29a50d5");
    public static final UUID CHARACTERISTIC_UPGRADE_APP_INFO = UUID.fromString("347f7608-2e2d-47eb-913b-75d4edc4de3b");
    /**
     * A BLEPacketSplitter given packet size 20 emits chunks of up to 21 bytes, since the offset
     * byte is added on top.
     */
    public static final int MAX_BLE_WRITE_SIZE = 20;
    public static final int MAX_BLE_FRAME_SIZE = 245;
    public static final int DEFAULT_CONNECTION_PRIORITY = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
}
