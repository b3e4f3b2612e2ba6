package com.gartaria.android.communication.client.impl.protocol;

import android.bluetooth.BluetoothDevice;

/**
 * A protocol that talks to a Bluetooth device.
 */
public abstract class BluetoothProtocol extends AbstractComProtocol {

    public abstract BluetoothDevice getBluetoothDevice();
}
