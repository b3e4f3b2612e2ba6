/*
 * Wraps one GATT characteristic so that its write and notification setup are queued as BLECommands
 * on the protocol instead of being called on BluetoothGatt directly. Each command's body makes the
 * GATT call and throws a typed exception when Android refuses it. The paired notifier is handed
 * the caller's callback together with the characteristic or descriptor. Subclasses override the
 * empty callback methods to react to reads, writes, descriptor writes and notifications.
 */
package com.gartaria.android.communication.protocol.ble.characteristics;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;

import com.gartaria.android.communication.protocol.ble.BLEProtocol;
import com.gartaria.android.communication.protocol.ble.commands.BLECommand;
import com.gartaria.android.communication.protocol.ble.commands.CharacteristicOperationCompletedNotifier;
import com.gartaria.android.communication.protocol.ble.commands.DescriptorOperationCompletedNotifier;
import com.gartaria.android.communication.protocol.ble.exception.CannotSetCharacteristicNotification;
import com.gartaria.android.communication.protocol.ble.exception.CannotWriteCharacteristicException;
import com.gartaria.android.communication.protocol.ble.exception.CannotWriteDescriptorException;
import com.gartaria.android.communication.protocol.ble.exception.CharacteristicNotificationNotSupported;
import com.gartaria.android.communication.protocol.ble.exception.DescriptorNotAvailableException;

import java.util.UUID;

/**
 * One characteristic of a connected device: its GATT operations run one at a time through the
 * protocol's command queue. Its GATT callbacks do nothing here (the protocols pass no listener).
 */
public class CharacteristicAdapter implements CharacteristicAdapterCallbacks {

    /**
     * Client characteristic configuration descriptor, written to turn notifications on.
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The status passed to onResult is a BluetoothGatt status code, which
     * AbstractLwM2MRequestCharacteristic compares with GATT_SUCCESS.
     */
    public interface OnCharacteristicOperationResult {
        void onResult(BluetoothGattCharacteristic characteristic, int status);

        void onError(BluetoothGattCharacteristic characteristic, Exception error);
    }

    public interface OnDescriptorOperationResult {
        void onResult(BluetoothGattDescriptor descriptor, int status);

        void onError(BluetoothGattDescriptor descriptor, Exception error);
    }

    protected final BLEProtocol protocol;
    public final BluetoothGattCharacteristic characteristic;

    public CharacteristicAdapter(BLEProtocol protocol, BluetoothGattCharacteristic characteristic, CharacteristicAdapterCallbacks listener) {
        this.protocol = protocol;
        this.characteristic = characteristic;
    }

    /**
     * Queues the write of value; the callback gets the status of onCharacteristicWrite.
     */
    public void write(BluetoothGatt gatt, byte[] value, OnCharacteristicOperationResult callback) {
        // The value is set when the command runs, not when it is queued. Otherwise, a later write
        // queued on the same characteristic object could replace this value before its turn.
        protocol.queueCommand(new BLECommand(() -> {
            characteristic.setValue(value);
            // A false return means Android did not start the write and no onCharacteristicWrite
            // will follow, so the command throws instead.
            if (!gatt.writeCharacteristic(characteristic)) {
                throw new CannotWriteCharacteristicException(gatt, characteristic);
            }
        }, new CharacteristicOperationCompletedNotifier(callback, characteristic)));
    }

    /**
     * Turns notifications on, locally and in the device's configuration
     * descriptor; the callback gets the status of the descriptor write, or the error.
     */
    public void enableNotification(BluetoothGatt gatt, OnDescriptorOperationResult callback) {
        // The descriptor is looked up at queue time so it can go to the notifier. A missing
        // descriptor is only reported when the command runs, after notifications were already
        // enabled locally.
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        protocol.queueCommand(new BLECommand(() -> {
            byte[] value;
            // A characteristic without the notify property fails first, before anything is
            // changed.
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
            } else {
                throw new CharacteristicNotificationNotSupported(characteristic);
            }
            // Local enabling makes Android pass notifications to the GATT callback. The descriptor
            // write that follows asks the device itself to send them.
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                throw new CannotSetCharacteristicNotification(characteristic);
            }
            if (descriptor == null) {
                throw new DescriptorNotAvailableException(characteristic, CLIENT_CHARACTERISTIC_CONFIG);
            }
            descriptor.setValue(value);
            // As with a characteristic write, false means no onDescriptorWrite will come, so the
            // command throws instead.
            if (!gatt.writeDescriptor(descriptor)) {
                throw new CannotWriteDescriptorException(descriptor);
            }
        }, new DescriptorOperationCompletedNotifier(callback, descriptor)));
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, int status) throws Exception {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, int status) throws Exception {
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) throws Exception {
    }

    /**
     * AbstractLwM2MRequestCharacteristic overrides this to gather the notified chunks of an
     * answer.
     */
    @Override
    public void onCharacteristicValueChanged(BluetoothGatt gatt) throws Exception {
    }
}
