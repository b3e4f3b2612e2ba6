/*
 * Drives a Bluetooth LE link to one remote device and carries LwM2M request frames over it as a
 * BluetoothProtocol. Connection runs in stages: connectToGatt opens the GATT link, polling waits
 * follow the system connection state, service discovery picks a request characteristic, and then
 * read and write pass through that characteristic adapter. An inner GattCallback runs on the
 * Bluetooth callback thread and reports problems by setting lastInternalBLEError, which every
 * polling wait checks and throws. A command queue runs one GATT operation at a time: each
 * completion callback clears the current command and starts the next. closeAndDisconnect is the
 * single teardown path and resets all per-connection state.
 */
package com.gartaria.android.communication.protocol.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gartaria.android.communication.client.impl.protocol.BluetoothProtocol;
import com.gartaria.android.communication.client.impl.protocol.ConnectionState;
import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.exception.AdapterNotAvailableException;
import com.gartaria.android.communication.client.impl.protocol.exception.ProtocolNotConnectedException;
import com.gartaria.android.communication.client.impl.protocol.exception.TimeOutException;
import com.gartaria.android.communication.client.impl.protocol.listener.OnConnectionStepProgress;
import com.gartaria.android.communication.protocol.ble.characteristics.AbstractLwM2MRequestCharacteristic;
import com.gartaria.android.communication.protocol.ble.characteristics.CharacteristicAdapter;
import com.gartaria.android.communication.protocol.ble.characteristics.CharacteristicAdapterCallbacks;
import com.gartaria.android.communication.protocol.ble.characteristics.LwM2M20BytesRequestCharacteristicAdapter;
import com.gartaria.android.communication.protocol.ble.characteristics.LwM2MMTURequestCharacteristicAdapter;
import com.gartaria.android.communication.protocol.ble.commands.BLECommand;
import com.gartaria.android.communication.protocol.ble.commands.GattOperationCompletedNotifier;
import com.gartaria.android.communication.protocol.ble.exception.CannotWriteDescriptorException;
import com.gartaria.android.communication.protocol.ble.exception.CharacteristicNotAvailableException;
import com.gartaria.android.communication.protocol.ble.exception.InvalidGattStatusException;
import com.gartaria.android.communication.protocol.ble.exception.LwM2MCharacteristicNotAvailable;
import com.gartaria.android.communication.protocol.ble.exception.ServiceNotAvailableException;
import com.gartaria.android.communication.protocol.ble.exception.UnexpectedDisconnectionException;
import com.gartaria.android.core.buffer.ByteArrayHelper;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.exceptions.NotATapDeviceException;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Connects to one BluetoothDevice and keeps a single BluetoothGatt at a time; every per-connection
 * field is cleared together in closeAndDisconnect.
 */
@SuppressLint("MissingPermission")
public class BLEProtocol extends BluetoothProtocol {
    /**
     * Poll interval for the connection, discovery and disconnection waits, and for read's response
     * wait.
     */
    public static final long CONNECT_DELAY_MILLISECONDS = 100;
    /**
     * Poll interval used while waiting for the LwM2M characteristic to report it is initialized.
     */
    public static final long RX_TX_DELAY_MILLISECONDS = 10;
    /**
     * Limit for waitForConnectionState, including the wait for STATE_DISCONNECTED during teardown.
     */
    private static final int TIMEOUT_CONNECT_DISCONNECT = 8000;
    /**
     * Default connection timeout set in the constructor, and the fixed limit for waiting on a
     * response in read.
     */
    private static final int TIMEOUT_COM = 10000;
    private static final int RECEIVED_BUFFER_LENGTH = 255;
    private static final String TAG = "BLEProtocol";
    /**
     * Context passed to connectGatt when a new GATT link is opened.
     */
    private final Context mContext;
    private final BluetoothDevice mDevice;
    private final BluetoothManager bluetoothManager;
    /**
     * Created lazily in connectToGatt and kept, so a reconnect reuses the same callback instance.
     */
    private MyBluetoothGattCallback mBluetoothGattCallback;
    /**
     * Set only by onServicesDiscovered after a successful pass; cleared before each discovery and
     * on teardown, so waiters never see an earlier result.
     */
    private AtomicBoolean isServiceDiscovered;
    private OnConnectionStepProgress connectionEventListener;
    protected BluetoothGatt gatt;
    /**
     * Written on the GATT callback thread and read by the polling waits, which stop as soon as it
     * is non-null and throw it; bleConnect and _disconnect reset it to null.
     */
    private volatile Exception lastInternalBLEError;
    /**
     * Set only from onServicesDiscovered; null until discovery finds one of the two SPP-over-LE
     * services, and again after teardown.
     */
    private AbstractLwM2MRequestCharacteristic lwM2MCharacteristic;
    /**
     * Applied inside onServicesDiscovered, so a change made after discovery takes effect only on
     * the next discovery.
     */
    private int connectionPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
    public BLEConfig bleConfig = new BLEConfig();
    /**
     * Separate locks for read and write: one read and one write may run at the same time, while
     * two reads, or two writes, run one after the other.
     */
    private Lock readLock = new ReentrantLock();
    private Lock writeLock = new ReentrantLock();

    public BLEProtocol(Context context,
                       BluetoothDevice bluetoothDevice) {
        // If getSystemService yields no BluetoothManager the constructor throws, so every instance
        // has a usable manager for connection-state queries.
        mContext = context;
        mDevice = bluetoothDevice;
        protocolConfiguration.connectionTimeoutMillis = TIMEOUT_COM;
        isServiceDiscovered = new AtomicBoolean(false);
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {
            throw new IllegalStateException("Bluetooth manager is not available");
        }

        this.bluetoothManager = bluetoothManager;
    }

    /**
     * Registers the adapter in characteristicsAdapters first, so GATT callbacks for its
     * characteristic are routed to it, and then initializes it on the current GATT; getGatt throws
     * when no link exists.
     */
    private void setLwM2MCharacteristic(AbstractLwM2MRequestCharacteristic characteristic) {
        characteristicsAdapters.add(characteristic);
        lwM2MCharacteristic = characteristic;
        lwM2MCharacteristic.initialize(getGatt(), null);
    }

    /**
     * Reads the field once into a local so the null check and the returned value agree even if the
     * callback thread clears the field in between.
     */
    public BluetoothGatt getGatt() {
        BluetoothGatt gatt = this.gatt;
        if (gatt == null) {
            throw new ProtocolNotConnectedException();
        }
        return gatt;
    }

    public BLEProtocol setConnectionEventListener(OnConnectionStepProgress connectionEventListener) {
        this.connectionEventListener = connectionEventListener;
        return this;
    }

    public void setConnectionPriority(int connectionPriority) {
        this.connectionPriority = connectionPriority;
    }

    public int getConnectionPriority() {
        return connectionPriority;
    }

    /**
     * Fails early when the device has no Bluetooth adapter; getRemoteDevice rejects a string that
     * is not a valid MAC address with IllegalArgumentException.
     */
    public static BLEProtocol fromAddress(Context context, String bluetoothMacAddress) throws AdapterNotAvailableException {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new AdapterNotAvailableException("Bluetooth adapter is not available on this device");
        }
        BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(bluetoothMacAddress);
        return new BLEProtocol(context, bluetoothDevice);
    }

    /**
     * Checks only that a Bluetooth adapter exists; the given device is used as is.
     */
    public static BLEProtocol fromDevice(Context context, BluetoothDevice bluetoothDevice) throws AdapterNotAvailableException {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            throw new AdapterNotAvailableException("Bluetooth adapter is not available on this device");
        }
        return new BLEProtocol(context, bluetoothDevice);
    }

    /**
     * Opens the GATT link and waits until the system reports it connected, returning the
     * milliseconds counted by the polling wait; for example, connected on the 13th check at a 100
     * ms step returns 1200.
     */
    public long bleConnect() throws Exception {
        long count = 0;
        try {
            // The MTU goes back to the 20-byte default because each new link starts without a
            // negotiated MTU.
            this.currentMTU = DEFAULT_MTU_SIZE;
            // Clears any error left by an earlier link so the first poll does not stop on it at
            // once.
            lastInternalBLEError = null;

            int connect_retry = 0;
            // With maxConnectRetry set to N, up to N + 1 attempts are made; the counter only moves
            // on status 133, and any other error, or status 133 on the last attempt, is thrown.
            while (connect_retry <= bleConfig.maxConnectRetry) {
                try {
                    connectToGatt(); // connectGatt
                    // wait for connection
                    long timeOutConnect = protocolConfiguration.connectionTimeoutMillis;
                    count = waitForAndroidBleConnection(count, timeOutConnect);
                } catch (InvalidGattStatusException gattException) {
                    // The thrown exception is the one stored in lastInternalBLEError, because the
                    // polling wait throws that field; reading the field gives its GATT status.
                    InvalidGattStatusException gattStatusError = (InvalidGattStatusException) lastInternalBLEError;
                    // 133 is the generic GATT_ERROR status
                    if (gattStatusError.getStatus() == GattStatusCode.GATT_ERROR && connect_retry < bleConfig.maxConnectRetry) {
                        Log.w(TAG, "Retry after GATT_ERROR", gattStatusError);

                        // we try again
                        connect_retry = connect_retry + 1;
                        // The stored error must be cleared before retrying, or the next wait would
                        // stop on it at once.
                        lastInternalBLEError = null;
                        continue;
                    }

                    throw gattException; // error we cannot control
                } catch (Exception ex) {
                    throw ex;
                }
                break;
            }
            Log.d(TAG, "Connection successful (nb retry=" + connect_retry + ")");
        } catch (Exception ex) {
            // Any failure, including the last allowed status 133, tears the link down so the next
            // attempt starts with no GATT object.
            closeAndDisconnect();
            throw ex;
        }
        return count;
    }

    @Override
    public void _connect() throws Exception {
        try {
            long spent = bleConnect();
            // Stays positive when the connection timeout is positive, because the connect wait
            // throws once its count reaches the timeout; at a 100 ms step the largest value of
            // spent is 9900, which leaves 100 ms.
            long timeOut = protocolConfiguration.connectionTimeoutMillis - spent;
            discoverServices(timeOut);
            Log.d(TAG, "Connection to Tap and services discovered");
        } catch (Exception ex) {
            closeAndDisconnect();
            throw ex;
        }
    }

    /**
     * Waits up to the full connection timeout for the LwM2M characteristic to be initialized; the
     * passed count does not add to the result, which is the time spent in this wait alone.
     */
    protected long prepareLwm2mService(long count) throws Exception {
        long timeoutRemaining = protocolConfiguration.connectionTimeoutMillis;
        return waitForCharacteristicInitialized(count, timeoutRemaining);
    }

    private void disconnectIfErrorAndThrow() throws Exception {
        if (lastInternalBLEError != null) {
            closeAndDisconnect();
            throw lastInternalBLEError;
        }

    }

    /**
     * Polls the system connection state every 100 ms and adds the time counted to spent_count; a
     * callback error ends the wait early and is thrown.
     */
    private long waitForAndroidBleConnection(long spent_count, long timeoutRemaining) throws Exception {
        Log.d(TAG, "waitForAndroidBleConnection STARTING");
        spent_count += this.waitUntilConditionOrInternalError(() -> getBluetoothConnectionState() == BluetoothProfile.STATE_CONNECTED, timeoutRemaining, CONNECT_DELAY_MILLISECONDS);
        Log.d(TAG, "waitForAndroidBleConnection DONE count = " + spent_count);
        return spent_count;
    }

    private long waitForCharacteristicInitialized(long spent_count, long timeoutRemaining) throws Exception {
        Log.v(TAG, "waitForCharacteristicRead STARTING");
        spent_count = this.waitUntilConditionOrInternalError(() -> {
            AbstractLwM2MRequestCharacteristic characteristic = lwM2MCharacteristic;
            return characteristic != null && characteristic.isInitialized();
        }, timeoutRemaining, RX_TX_DELAY_MILLISECONDS);
        Log.v(TAG, "waitForCharacteristicRead DONE count = " + spent_count);
        return spent_count;
    }

    @Override
    public void _disconnect() throws Exception {
        try {
            this.currentMTU = DEFAULT_MTU_SIZE;
            cancelPendingOperations();
            closeAndDisconnect();
        } finally {
            lastInternalBLEError = null;
        }
    }

    private void cancelPendingOperations() {
    }

    private static final int DEFAULT_MTU_SIZE = 20;
    @Override
    public void write(byte[] data) throws Exception {
        if (data == null) {
            Log.w(TAG, "Writing null data. Skip...");
            return;
        }
        if (data.length > Constants.MAX_BLE_FRAME_SIZE) {
            throw new IllegalArgumentException("Maximum frame size with ble is 245 bytes (found " + data.length + " bytes)");
        }

        // Makes sure discovery, the LwM2M service and an initialized characteristic are in place
        // before the write lock is taken.
        beforeReadWriteLwm2m();
        // If the lock is not obtained within 15 s the write fails, like read.
        if (writeLock.tryLock(
            15000L,
            TimeUnit.MILLISECONDS
        )) {
            try {
                // getGatt throws ProtocolNotConnectedException if the link was torn down between
                // the checks and this call.
                lwM2MCharacteristic.sendLwM2MTapRequest(getGatt(), data);
            } finally {
                writeLock.unlock();
            }
        } else {
            throw new TimeOutException("While waiting for BLE write");
        }
    }

    /**
     * Order matters: getService answers only after discovery, and the LwM2M characteristic is
     * created only in onServicesDiscovered, so discovery runs first when it has not been done,
     * using the send timeout.
     */
    private void beforeReadWriteLwm2m() throws Exception {
        if (!isServiceDiscovered.get()) {
            this.discoverServices(protocolConfiguration.sendTimeoutMillis);
        }
        if (!hasTapLwM2MService()) {
            throw new NotATapDeviceException("Tap LwM2M BLE service to communicate using LwM2M Tap requests does not exist on this device.");
        }
        // The count argument is 0 because nothing has been spent before this wait; the wait gets
        // the full connection timeout.
        this.prepareLwm2mService(0);
        assertLwm2mServicePrepared();

    }

    /**
     * With an existing GATT object, the action follows the system state: reconnect when
     * disconnected, wait when connecting, return at once when connected, and throw when
     * disconnecting; otherwise a new link is opened with autoConnect false.
     */
    public void connectToGatt() throws AdapterNotAvailableException {
        if (mBluetoothGattCallback == null)
            mBluetoothGattCallback = new MyBluetoothGattCallback();

        if (gatt != null) {
            Log.w(TAG, "connectToGatt() Reusing previous connection " + gatt);
            switch (getBluetoothConnectionState()) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    gatt.connect();
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    Log.w(TAG, "connectToGatt() already connecting...");
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    // already connected
                    return;
                case BluetoothProfile.STATE_DISCONNECTING:
                    throw new IllegalStateException("Already disconnecting");
            }
        } else {
            notifyStepProgress(StepCode.CONNECT_TO_GATT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From Android M on, TRANSPORT_LE forces an LE link instead of letting the system
                // pick the transport.
                gatt = mDevice.connectGatt(mContext, false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = mDevice.connectGatt(mContext, false, mBluetoothGattCallback);
            }
        }
        // connectGatt may return null, and a new link is then reported as an unavailable adapter.
        if (gatt == null) {
            throw new AdapterNotAvailableException("Bluetooth gatt is not available");
        }

        Log.i(TAG, "connectToGatt() with " + gatt);

    }

    /**
     * Codes passed to OnConnectionStepProgress; this class sends CONNECT_TO_GATT before
     * connectGatt, CONNECTING_TO_GATT and CONNECTED_TO_GATT from state changes, and
     * SERVICE_DISCOVERED after a successful discovery.
     */
    public interface StepCode {
        int CONNECT_TO_GATT = 1;
        int CONNECTING_TO_GATT = 2;
        int CONNECTED_TO_GATT = 3;
        int SERVICE_DISCOVERED = 4;
        int READ_CHARACTERISTIC_UPGRADE_APP_INFO = 5;
        int READ_CHARACTERISTIC_SPP_OVER_LE = 6;
        int SEND_PACKET_CHUNK = 7;
    }

    private void notifyStepProgress(int progressCode){
        notifyStepProgress(progressCode, null);
    }

    /**
     * Reads the listener once into a local so a concurrent setConnectionEventListener(null) cannot
     * cause a call on null; the listener runs on the calling thread, which may be the GATT
     * callback thread.
     */
    private void notifyStepProgress(int progressCode, Object payload) {
        Log.i(TAG, "notifyStepProgress() code = " + progressCode + "; payload= " + payload);
        OnConnectionStepProgress callback = connectionEventListener;
        if (callback != null) {
            callback.onStepProgress(progressCode, payload);
        }
    }

    @Override
    public byte[] read() throws Exception {
        if (readLock.tryLock(
            15000L,
            TimeUnit.MILLISECONDS
        )) {
            byte[] data;
            try {
                data = waitForData();
            } finally {
                readLock.unlock();
            }
            Log.d(TAG, "Received: 0x" + Helper.ByteArrayToHexString(data));
            return data;
        } else {
            throw new TimeOutException("While waiting for BLE write");
        }
    }

    private void assertLwm2mServicePrepared() throws LwM2MCharacteristicNotAvailable {
        // A missing GATT object or missing discovery means the link is not usable, so it is torn
        // down before the exception is thrown.
        if (gatt == null || !isServiceDiscovered.get()) {
            closeAndDisconnect();
            throw new ProtocolNotConnectedException();
        }
        if (lwM2MCharacteristic == null) {
            throw new LwM2MCharacteristicNotAvailable();
        }
    }

    /**
     * Polls every 100 ms for up to 10000 ms until the characteristic holds a response, then
     * returns a copy of it.
     */
    private byte[] waitForData() throws Exception {
        byte[] readData = null;
        // Read once: a disconnect on the callback thread nulls the field while this waits.
        AbstractLwM2MRequestCharacteristic characteristic = lwM2MCharacteristic;
        try {
            waitUntilConditionOrInternalError(() -> characteristic.getTapResponse() != null,
                TIMEOUT_COM, CONNECT_DELAY_MILLISECONDS);
            readData = characteristic.getTapResponse();
            Log.d(TAG, "Read stream has " + readData.length + " bytes of data");
            // A copy is returned because reset in the finally block clears the adapter's response
            // right after.
            return ByteArrayHelper.copy(readData);
        } finally {
            // Reset runs on success and on failure, so the next read waits for a new response
            // instead of returning this one again.
            if (characteristic != null) characteristic.reset();
        }
    }

    /**
     * Ends the wait when the condition holds or when the callback thread has stored an error,
     * which is then thrown; the stored error is not cleared, so later waits also stop on it until
     * it is reset.
     */
    private long waitUntilConditionOrInternalError(
        Callable<Boolean> condition,
        long timeout,
        long waitDelayMilliseconds) throws Exception {
        long spent = waitUntilCondition(() -> (lastInternalBLEError != null) || condition.call(), timeout, waitDelayMilliseconds);
        Exception error = lastInternalBLEError;
        if (error != null)
            throw error;
        return spent;
    }

    /**
     * Changed on a successful onMtuChanged, reset to 20 on connect and disconnect, and overwritten
     * by setMTU.
     */
    private int currentMTU = DEFAULT_MTU_SIZE;
    /**
     * Set just before requestMtu runs, so waitForMtuSizeChanged compares against the size last
     * asked for.
     */
    private int requestedMtuSize = DEFAULT_MTU_SIZE;

    /**
     * Result handler for queued GATT operations such as requestMtuSize; onResult receives the GATT
     * status of the finished operation.
     */
    public interface OnGattOperationCallback {
        void onResult(int result);

        void onError(Exception gattException);
    }

    /**
     * waits until requested MTU size matches current MTU size
     *
     * @param timeout the timeout to wait in milliseconds
     * @throws Exception
     */
    private void waitForMtuSizeChanged(long timeout) throws Exception {
        // Uses >=, so a granted MTU equal to or above the request ends the wait; a smaller granted
        // value keeps it polling until the timeout.
        waitUntilConditionOrInternalError(() -> currentMTU >= this.requestedMtuSize, timeout, CONNECT_DELAY_MILLISECONDS);
    }

    @Override
    public HostProtocol getType() {
        return HostProtocol.BLE;
    }

    /**
     * Synchronized, so teardown runs once at a time even when a user thread and the disconnect
     * callback both call it.
     */
    private synchronized void closeAndDisconnect() {
        try {
            BluetoothGatt gatt = this.gatt;
            if (gatt != null) {
                gatt.disconnect();
                try {
                    // The disconnect callback stores UnexpectedDisconnectionException before
                    // calling this method, which ends this wait with that exception; it is the
                    // normal outcome here, so it is ignored.
                    waitForConnectionState(BluetoothGatt.STATE_DISCONNECTED);
                } catch (UnexpectedDisconnectionException ex) {
                    // ignored
                } catch (Exception ex) {
                    Log.e(TAG, "Cannot disconnect properly", ex);
                }
                // The local copy is closed: the disconnect callback may already have cleared the
                // field.
                gatt.close();
            }
        } finally {
            // Runs even if disconnect or close throws, so after teardown there is no GATT object,
            // no LwM2M characteristic, no discovery flag, no adapters and no current command.
            this.gatt = null;
            this.lwM2MCharacteristic = null;
            this.isServiceDiscovered.set(false);
            this.characteristicsAdapters.clear();
            this.currentBleCommand.set(null);
            setConnectionStatus(ConnectionState.DISCONNECTED);
        }
    }

    /**
     * Runs on the Bluetooth callback thread; every failure is passed to the waiting thread through
     * lastInternalBLEError instead of being thrown.
     */
    private class MyBluetoothGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange(): status=" + status + ", newState: " + newState);
            // Stores the callback's GATT object, which also restores the field after a teardown
            // that cleared it.
            BLEProtocol.this.gatt = gatt;
            // The status is checked before the state switch, so a failed status such as 133 is
            // stored first and is not replaced by the disconnection error below; bleConnect relies
            // on this to read the status.
            checkGattStatusCode(gatt, status);
            switch (newState) {
                case BluetoothGatt.STATE_CONNECTING:
                    notifyStepProgress(StepCode.CONNECTING_TO_GATT);
                    break;
                case BluetoothGatt.STATE_CONNECTED:
                    notifyStepProgress(StepCode.CONNECTED_TO_GATT);
                    break;
                case BluetoothGatt.STATE_DISCONNECTING:
                    BLEProtocol.this.setConnectionStatus(ConnectionState.DISCONNECTING);
                    break;
                case BluetoothGatt.STATE_DISCONNECTED:
                default:
                    // An error stored earlier is kept, so the waiting thread sees the first cause
                    // rather than the disconnection that followed it.
                    if (BLEProtocol.this.lastInternalBLEError == null) {
                        BLEProtocol.this.lastInternalBLEError = new UnexpectedDisconnectionException();
                    }
                    BLEProtocol.this.closeAndDisconnect();
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.i(TAG, "onServicesDiscovered received: '" + status + "' for gatt " + gatt);
            // A failed status leaves isServiceDiscovered false; the stored error ends the
            // discovery wait.
            if (!checkGattStatusCode(gatt, status)) {
                return;
            }

            try {
                notifyStepProgress(StepCode.SERVICE_DISCOVERED);
                BLEProtocol.this.gatt = gatt;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d(TAG, "Setting priority to '" + connectionPriority + "' for gatt: " + gatt.toString());
                    gatt.requestConnectionPriority(connectionPriority);
                }

                // If neither service exists, discovery is still marked done with no LwM2M
                // characteristic, and hasTapLwM2MService then reports false.
                if (gatt.getService(Constants.SERVICE_SPP_OVER_LE_FAST) != null) {
                    setLwM2MCharacteristic(new LwM2MMTURequestCharacteristicAdapter(
                        BLEProtocol.this,
                        getCharacteristic(Constants.SERVICE_SPP_OVER_LE_FAST,
                            Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER_FAST)));
                } else if (gatt.getService(Constants.SERVICE_SPP_OVER_LE) != null) {
                    setLwM2MCharacteristic(new LwM2M20BytesRequestCharacteristicAdapter(
                        BLEProtocol.this,
                        getCharacteristic(Constants.SERVICE_SPP_OVER_LE,
                            Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER)));
                }

                // Set last, so a waiter that sees true also sees the LwM2M characteristic set in
                // the lines above.
                isServiceDiscovered.set(true);
            } catch (Exception ex) {
                // Any failure while setting up the characteristic leaves discovery unmarked and
                // ends the discovery wait with this error.
                lastInternalBLEError = ex;
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(TAG, "onCharacteristicRead: status:" + status + ". characteristic: " + characteristic.getUuid() + ". Gatt: " + gatt);

            // The status error is stored, but the adapter is still called with the status and the
            // queued command still completes.
            checkGattStatusCode(gatt, status);
            try {
                CharacteristicAdapter adapter = findCharacteristicAdapter(characteristic);
                if (adapter != null) {
                    adapter.onCharacteristicRead(gatt, status);
                } else {
                    Log.w(TAG, "onCharacteristicRead(" + characteristic.getUuid() + ") no action defined");
                }
            } catch (Exception ex) {
                lastInternalBLEError = ex;
            }

            // Ends the current queued command with this status and starts the next one, whether or
            // not the read succeeded.
            notifyGattOperationResult(status);
        }

        /**
         * Stores an InvalidGattStatusException for any status other than GATT_SUCCESS and reports
         * whether the status was a success; every callback that checks a status uses it.
         */
        private boolean checkGattStatusCode(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                Log.e(TAG, "onCharacteristicRead ERROR");
                lastInternalBLEError = new InvalidGattStatusException(gatt, status);
                return false;
            }
            return true;
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                CharacteristicAdapterCallbacks adapter = findCharacteristicAdapter(characteristic);
                if (adapter != null) {
                    adapter.onCharacteristicValueChanged(gatt);
                } else {
                    Log.w(TAG, "onCharacteristicChanged(" + characteristic.getUuid() + ") no action defined");
                }
            } catch (Exception throwable) {
                Log.e(TAG, "Unexpected error:", throwable);
                lastInternalBLEError = throwable;
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            try {
                Log.d(TAG, "onCharacteristicWrite() status: " + status + ". characteristic: " + characteristic + ". Gatt: " + gatt);

                if (!checkGattStatusCode(gatt, status)) {
                    Log.e(TAG, "onCharacteristicWrite error with code " + status);
                }

                CharacteristicAdapter adapter = findCharacteristicAdapter(characteristic);
                if (adapter != null) {
                    adapter.onCharacteristicWrite(gatt, status);
                } else {
                    Log.w(TAG, "onCharacteristicWrite(" + characteristic.getUuid() + ") no action defined");
                }
            } catch (Exception throwable) {
                lastInternalBLEError = throwable;
            }
            notifyGattOperationResult(status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorWrite() status: " + status
                + ". Characteristic: " + descriptor.getCharacteristic().getUuid()
                + ", descriptor value: " + Helper.ByteArrayToHexString(descriptor.getValue())
                + ". Gatt: " + gatt);

            // On failure the stored InvalidGattStatusException is replaced with
            // CannotWriteDescriptorException naming the descriptor.
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onDescriptorWrite FAILED: " + status);
                lastInternalBLEError = new CannotWriteDescriptorException(descriptor);
            }

            try {
                CharacteristicAdapter adapter = findCharacteristicAdapter(descriptor.getCharacteristic());
                if (adapter != null) {
                    adapter.onDescriptorWrite(gatt, descriptor, status);
                } else {
                    Log.w(TAG, "onDescriptorWrite(" + descriptor.getUuid() + ") no action defined");
                }
            } catch (Exception ex) {
                lastInternalBLEError = ex;
            }
            notifyGattOperationResult(status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            Log.d(TAG, "onMtuChanged() status: " + status
                + ". mtu: " + mtu
                + ". Gatt: " + gatt);


            // A failed MTU change still completes the queued command, with its status.
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onMtuChanged FAILED: " + status);
                notifyGattOperationResult(status);
                return;
            }

            // Only a successful change updates the MTU; the value is what the remote side granted,
            // which can be below the requested size.
            currentMTU = mtu;
            notifyGattOperationResult(status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Log.d(TAG, "onPhyUpdate");
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onPhyUpdate FAILED: " + status);
                return;
            }
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            Log.d(TAG, "onPhyRead");
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onPhyRead FAILED: " + status);
                return;
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.d(TAG, "onDescriptorRead");
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onDescriptorRead FAILED: " + status);
            }
            notifyGattOperationResult(status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            Log.d(TAG, "onReliableWriteCompleted");
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onReliableWriteCompleted FAILED: " + status);
                return;
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.d(TAG, "onReadRemoteRssi");
            if (!checkGattStatusCode(gatt, status)) {
                Log.e(TAG, "onReadRemoteRssi FAILED: " + status);
                return;
            }
        }
    }

    /**
     * Polls the system state every 100 ms for up to 8000 ms; a stored callback error ends the wait
     * and is thrown.
     */
    private long waitForConnectionState(int expectedState) throws Exception {
        return waitUntilConditionOrInternalError(() -> getBluetoothConnectionState() == expectedState, TIMEOUT_CONNECT_DISCONNECT, CONNECT_DELAY_MILLISECONDS);
    }

    /**
     * Checks the condition before each sleep and counts elapsed time as the sum of the sleeps;
     * with a 10000 ms timeout and a 100 ms step it checks at most 100 times and then throws
     * TimeOutException. A negative timeout waits without limit, and a timeout of 0 throws before
     * the condition is ever checked.
     */
    private int waitUntilCondition(Callable<Boolean> condition, long timeoutMilliseconds, long waitDelayMilliseconds) throws Exception {
        int count;
        // The count moves by the delay, so a zero delay with a positive timeout ends only when the
        // condition holds.
        for (count = 0; timeoutMilliseconds < 0 || count < timeoutMilliseconds; count += waitDelayMilliseconds) {
            if (condition.call()) {
                break;
            }
            Thread.sleep(waitDelayMilliseconds);
        }
        if (timeoutMilliseconds >= 0 && count >= timeoutMilliseconds) {
            throw new TimeOutException("BLE timeout after " + timeoutMilliseconds + "ms");
        }
        return count;
    }

    /**
     * Throwing variant: a missing service or characteristic becomes a specific exception, which
     * onServicesDiscovered stores as the discovery error.
     */
    private BluetoothGattCharacteristic getCharacteristic(UUID svcUuid, UUID charUuid) throws ServiceNotAvailableException, CharacteristicNotAvailableException {
        BluetoothGattService service = getGatt().getService(svcUuid);
        if (service == null) {
            Log.e(TAG, "Bluetooth service " + svcUuid + " is null");
            throw new ServiceNotAvailableException(svcUuid);
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(charUuid);
        if (characteristic == null) {
            throw new CharacteristicNotAvailableException(svcUuid, charUuid);
        }
        return characteristic;
    }

    /**
     * Non-throwing variant for lookups that may miss; getGatt still throws when there is no link.
     */
    private BluetoothGattCharacteristic findCharacteristic(UUID svcUuid, UUID charUuid) {
        BluetoothGattService service = getGatt().getService(svcUuid);
        if (service == null) return null;
        return service.getCharacteristic(charUuid);
    }

    /**
     * List of CharacteristicAdapter, shared with the GATT callback thread
     * <p>
     * The CharacteristicAdapter has internal state so we need to store all instances
     */
    List<CharacteristicAdapter> characteristicsAdapters = new CopyOnWriteArrayList<>();

    /**
     * Throws only when the GATT object has no such characteristic, since the lookup creates and
     * caches an adapter for any characteristic that exists.
     */
    public CharacteristicAdapter getCharacteristicAdapter(UUID svcUuid, UUID charUuid) throws ServiceNotAvailableException, CharacteristicNotAvailableException {
        CharacteristicAdapter adapter = findCharacteristicAdapter(svcUuid, charUuid);
        if (adapter == null) {
            throw new CharacteristicNotAvailableException(svcUuid, charUuid);
        }
        return adapter;
    }

    /**
     * Needs a connected link and a finished discovery, since getService sees only discovered
     * services; either SPP-over-LE service counts.
     */
    public boolean hasTapLwM2MService() {
        assertBleConnnected();
        BluetoothGatt gatt = this.getGatt();
        if (gatt.getService(Constants.SERVICE_SPP_OVER_LE) != null) {
            return true;
        }
        if (gatt.getService(Constants.SERVICE_SPP_OVER_LE_FAST) != null) {
            return true;
        }
        return false;
    }

    public void discoverServices() throws Exception {
        discoverServices(protocolConfiguration.connectionTimeoutMillis);
    }
    /**
     * Starts discovery and waits for its result; the result arrives on the callback thread and is
     * seen through isServiceDiscovered.
     */
    public void discoverServices(long timeout) throws Exception {
        this.discoverServicesAsync();
        waitForServiceDiscovery(0L, timeout);
    }

    public void discoverServicesAsync() {
        assertBleConnnected();
        // The flag and the adapters are cleared before discovery starts, so the wait cannot finish
        // on an earlier result and old adapters are not reused.
        isServiceDiscovered.set(false);
        this.characteristicsAdapters.clear();
        Log.i(TAG, "Bluetooth is now connected to device. Start service discovery");
        this.getGatt().discoverServices(); // will notify result in onServiceDiscovered
    }

    /**
     * Two failures are kept apart: no GATT object gives IllegalStateException, and a GATT object
     * the system does not report as connected gives ProtocolNotConnectedException.
     */
    private void assertBleConnnected() throws ProtocolNotConnectedException {
        if (this.gatt == null) {
            throw new IllegalStateException("Bluetooth gatt is not connected yet");
        }
        if (getBluetoothConnectionState() != BluetoothProfile.STATE_CONNECTED) {
            throw new ProtocolNotConnectedException();
        }
    }

    private long waitForServiceDiscovery(long spent, long timeoutRemaining) throws Exception {
        // The flag is set only by onServicesDiscovered, and a stored callback error ends this wait
        // early.
        spent += waitUntilConditionOrInternalError(() -> isServiceDiscovered.get(), timeoutRemaining, CONNECT_DELAY_MILLISECONDS);
        return spent;
    }

    @Override
    public BluetoothDevice getBluetoothDevice() {
        return mDevice;
    }

    /**
     * Asks the system BluetoothManager for the GATT state of this device instead of tracking
     * callback states.
     */
    private int getBluetoothConnectionState() {
        return bluetoothManager.getConnectionState(mDevice, BluetoothProfile.GATT);
    }

    /**
     * Callbacks pass a characteristic, and its service UUID is included so equal characteristic
     * UUIDs under different services stay apart.
     */
    private CharacteristicAdapter findCharacteristicAdapter(BluetoothGattCharacteristic characteristic) {
        return findCharacteristicAdapter(characteristic.getService().getUuid(), characteristic.getUuid());
    }

    private CharacteristicAdapter findCharacteristicAdapter(UUID serviceId, UUID characId) {
        // The first adapter matching both UUIDs wins, so a registered LwM2M adapter takes priority
        // over any generic one.
        for (CharacteristicAdapter adapter : characteristicsAdapters) {
            if (adapter.characteristic.getUuid().equals(characId)
                && adapter.characteristic.getService().getUuid().equals(serviceId)) {
                return adapter;
            }
        }
        BluetoothGattCharacteristic characteristic = findCharacteristic(serviceId, characId);
        if (characteristic != null) {
            // An unknown but existing characteristic gets a plain adapter, cached so its internal
            // state persists across callbacks.
            CharacteristicAdapter adapter = new CharacteristicAdapter(BLEProtocol.this, characteristic, null);
            characteristicsAdapters.add(adapter);
            return adapter;
        }
        return null;
    }

    //----------------------------------------------------------------------------------------------
    // ASYNC COMMAND LOGIC
    //----------------------------------------------------------------------------------------------

    /**
     * Queue of Ble commands to run
     **/
    private ConcurrentLinkedQueue<BLECommand> commandQueue = new ConcurrentLinkedQueue<>();
    /**
     * The command that has started and awaits its GATT callback; null means idle, and only one
     * command runs at a time.
     */
    private AtomicReference<BLECommand> currentBleCommand = new AtomicReference<>(null);

    /**
     * Queue a command. After this method, the commandQueue will trigger callbacks defined in the command
     *
     * @param bleCommand the command to run
     */
    public void queueCommand(final BLECommand bleCommand) {
        Log.d(TAG, "Queuing Command (total: " + this.commandQueue.size() + ")");
        // Added before the idle check, so processCommands finds it even if another thread starts
        // processing in between.
        this.commandQueue.add(bleCommand);

        // trigger processCommands
        if (this.currentBleCommand.get() == null) {
            // This check is not locked; processCommands repeats it inside its synchronized body,
            // so two starts cannot both run a command.
            this.processCommands();
        }
    }

    private synchronized void processCommands() {
        if (this.currentBleCommand.get() != null) {
            return; // will call processCommands again when current command is over
        }

        Log.d(TAG, "Processing next command...");

        // remove first command
        BLECommand cmd = this.commandQueue.poll(); // can be null
        this.currentBleCommand.set(cmd);

        if (cmd != null) {
            try {
                cmd.runnable.run();
            } catch (Exception ex) {
                // A command that throws while starting never gets a GATT callback, so it is
                // cleared here and the next queued command runs.
                this.currentBleCommand.set(null);
                // The current command is cleared before the notifier runs, so a command queued
                // from the error handler starts at once.
                cmd.notifier.notifyError(ex);
                processCommands();
            }
        } else {
            Log.d(TAG, "Command Queue is empty.");
        }

        // in bluetooth adapter callback we'll call cmd.notifier.notifyResult(result) which will trigger again processCommands()
    }

    public int getMTU() {
        return currentMTU;
    }

    /**
     * Sets the stored MTU without any GATT exchange and returns the given size.
     */
    public int setMTU(int mtuSize) {
        currentMTU = mtuSize;
        return mtuSize;
    }

    // in bluetooth adapter callback we will call this method
    private synchronized void notifyGattOperationResult(int result) {
        BLECommand command = currentBleCommand.get();
        currentBleCommand.set(null);
        if (command != null) {
            command.notifier.notifyResult(result);
        }
        // process command queue
        processCommands();
    }

    /**
     * Queues an MTU request only on Lollipop or newer when the current MTU is below the wanted
     * size, and completes the callback at once with success otherwise; with a current MTU of 20, a
     * wish for 247 is queued, while 185 after a granted 247 is not.
     */
    public void requestMtuSize(final BluetoothGatt gatt, int desiredMTUSize, OnGattOperationCallback callback) {
        boolean queueCommand = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && currentMTU < desiredMTUSize;
        if (queueCommand) {
            this.queueCommand(new BLECommand(
                new BLECommandRunnable() {
                    @Override
                    public void run() throws Exception {
                        Log.d(TAG, "request mtu size: " + desiredMTUSize);
                        // Stored before requestMtu so waitForMtuSizeChanged compares against this
                        // request; onMtuChanged completes the command.
                        BLEProtocol.this.requestedMtuSize = desiredMTUSize;
                        gatt.requestMtu(desiredMTUSize);
                    }
                }, new GattOperationCompletedNotifier(callback))
            );
        } else if (callback != null) {
            callback.onResult(BluetoothGatt.GATT_SUCCESS);
        }
    }

    @Override
    public String toString() {
        // Shows the connection status and the device, for log output.
        return "BLEProtocol{" +
            getConnectionStatus().toString() +
            ", mDevice=" + mDevice +
            '}';
    }
}
