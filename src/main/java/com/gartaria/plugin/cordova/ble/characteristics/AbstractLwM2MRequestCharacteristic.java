package com.gartaria.plugin.cordova.ble.characteristics;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.gartaria.android.communication.protocol.ble.BLEPacketBuilder;
import com.gartaria.android.communication.protocol.ble.BLEPacketSplitter;
import com.gartaria.android.communication.protocol.ble.exception.BLEBufferOverflowException;
import com.gartaria.android.communication.protocol.ble.exception.BLEChecksumException;
import com.gartaria.plugin.cordova.ble.BLEProtocol;

/**
 * The Tap's LwM2M buffer characteristic: a request is written as offset-prefixed chunks of the
 * frame and its checksum byte, and the answer comes back the same way as notifications.
 */
public abstract class AbstractLwM2MRequestCharacteristic extends CharacteristicAdapter {

    /**
     * The builder holds at most this many answer bytes. A chunk that would overflow it makes
     * append throw, which is reported as BLEBufferOverflowException.
     */
    private static final int RECEIVED_BUFFER_LENGTH = 255;
    private final BLEPacketBuilder packetBuilder = new BLEPacketBuilder(RECEIVED_BUFFER_LENGTH);
    /**
     * These are volatile because GATT callbacks write them while callers poll getTapResponse.
     */
    private volatile boolean initialized;
    private volatile byte[] tapResponse;
    protected volatile Exception error;

    protected AbstractLwM2MRequestCharacteristic(BLEProtocol protocol, BluetoothGattCharacteristic characteristic) {
        super(protocol, characteristic, null);
    }

    /**
     * Number of frame bytes a written chunk carries after its offset byte.
     */
    protected abstract int getChunkDataSize();

    /**
     * Turns notifications on; the characteristic is initialized once the device took it. An error
     * is kept for the next getTapResponse (the protocols pass no callback).
     */
    public void initialize(BluetoothGatt gatt, BLEProtocol.OnGattOperationCallback callback) {
        enableNotification(gatt, new OnDescriptorOperationResult() {
            @Override
            public void onResult(BluetoothGattDescriptor descriptor, int status) {
                // A non-success status leaves the characteristic uninitialized and records no
                // error.
                initialized = status == BluetoothGatt.GATT_SUCCESS;
            }

            @Override
            public void onError(BluetoothGattDescriptor descriptor, Exception err) {
                error = err;
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void sendLwM2MTapRequest(BluetoothGatt gatt, byte[] request) {
        // The request and its checksum byte are cut into chunks of getChunkDataSize bytes, each
        // with an offset prefix.
        BLEPacketSplitter splitter = BLEPacketSplitter.wrapWithChecksum(request, getChunkDataSize());
        OnCharacteristicOperationResult callback = new OnCharacteristicOperationResult() {
            // Write statuses are ignored; only a failed command is recorded, for getTapResponse to
            // throw.
            @Override
            public void onResult(BluetoothGattCharacteristic characteristic, int status) {
            }

            @Override
            public void onError(BluetoothGattCharacteristic characteristic, Exception err) {
                error = err;
            }
        };
        // Every chunk is queued at once; the protocol's queue runs them one at a time, in order.
        while (splitter.hasNextPacket()) {
            write(gatt, splitter.getNextPacket(), callback);
        }
    }

    /**
     * Adds a notified chunk; once offset 0 is in, the frame is checked and kept as the answer.
     */
    @Override
    public void onCharacteristicValueChanged(BluetoothGatt gatt) throws Exception {
        // This shares the lock with reset, so a reset cannot land in the middle of assembling a
        // frame.
        synchronized (packetBuilder) {
            try {
                packetBuilder.append(characteristic.getValue());
            } catch (IllegalArgumentException ex) {
                // The builder is emptied before throwing, so the next answer starts clean.
                packetBuilder.reset();
                throw new BLEBufferOverflowException(ex.getMessage());
            }
            if (!packetBuilder.hasAllChunks()) {
                return;
            }
            byte[] data = packetBuilder.getData();
            boolean valid = packetBuilder.isChecksumValid();
            byte checksum = packetBuilder.readChecksumInData();
            // reset comes after the data and checksum are read out and before the validity throw,
            // so the builder is empty on both paths.
            packetBuilder.reset();
            if (!valid) {
                throw new BLEChecksumException(data, checksum);
            }
            // Only a frame with a valid checksum becomes the answer.
            tapResponse = data;
        }
    }

    /**
     * The whole answer, or null while it is not all in; a failed write is thrown here.
     */
    public byte[] getTapResponse() throws Exception {
        // A local copy, so the value checked is the one thrown even if reset clears the field in
        // between. An error wins over an answer that is already in.
        Exception error = this.error;
        if (error != null) {
            throw error;
        }
        return tapResponse;
    }

    public void reset() {
        synchronized (packetBuilder) {
            // Cleared under the builder's lock, together with any partial frame.
            tapResponse = null;
            error = null;
            packetBuilder.reset();
        }
    }
}
