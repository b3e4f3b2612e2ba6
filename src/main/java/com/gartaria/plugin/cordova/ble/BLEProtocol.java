package com.gartaria.plugin.cordova.ble;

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
import com.gartaria.android.communication.protocol.ble.BLECommandRunnable;
import com.gartaria.android.communication.protocol.ble.BLEConfig;
import com.gartaria.android.communication.protocol.ble.Constants;
import com.gartaria.android.communication.protocol.ble.GattStatusCode;
import com.gartaria.android.communication.protocol.ble.exception.CannotWriteDescriptorException;
import com.gartaria.android.communication.protocol.ble.exception.CharacteristicNotAvailableException;
import com.gartaria.android.communication.protocol.ble.exception.InvalidGattStatusException;
import com.gartaria.android.communication.protocol.ble.exception.LwM2MCharacteristicNotAvailable;
import com.gartaria.android.communication.protocol.ble.exception.ServiceNotAvailableException;
import com.gartaria.android.communication.protocol.ble.exception.UnexpectedDisconnectionException;
import com.gartaria.android.core.buffer.ByteArrayHelper;
import com.gartaria.android.core.util.Helper;
import com.gartaria.android.device.api.client.exceptions.NotATapDeviceException;
import com.gartaria.plugin.cordova.ble.characteristics.AbstractLwM2MRequestCharacteristic;
import com.gartaria.plugin.cordova.ble.characteristics.CharacteristicAdapter;
import com.gartaria.plugin.cordova.ble.characteristics.CharacteristicAdapterCallbacks;
import com.gartaria.plugin.cordova.ble.characteristics.LwM2M20BytesRequestCharacteristicAdapter;
import com.gartaria.plugin.cordova.ble.characteristics.LwM2MMTURequestCharacteristicAdapter;
import com.gartaria.plugin.cordova.ble.commands.BLECommand;
import com.gartaria.plugin.cordova.ble.commands.CommandCompletedNotifier;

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

public class BLEProtocol extends BluetoothProtocol {

  private static final String TAG = "BLEProtocol";
  private static final int DEFAULT_MTU_SIZE = 20;
  public static final long RX_TX_DELAY_MILLISECONDS = 10;
  public static final long CONNECT_DELAY_MILLISECONDS = 100;
  private static final int TIMEOUT_CONNECT_DISCONNECT = 8000;
  public BLEConfig bleConfig = new BLEConfig();
  private static final int TIMEOUT_COM = 10000;
  private static final int RECEIVED_BUFFER_LENGTH = 255;
  private int connectionPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;

  public BluetoothGatt getGatt() {
    if (gatt == null) {
      throw new ProtocolNotConnectedException();
    }
    return gatt;
  }

  protected BluetoothGatt gatt;
  private final BluetoothDevice mDevice;
  private MyBluetoothGattCallback mBluetoothGattCallback;
  private final BluetoothManager bluetoothManager;
  private final Context mContext;
  private AbstractLwM2MRequestCharacteristic lwM2MCharacteristic;
  private OnConnectionStepProgress connectionEventListener;

  private ConcurrentLinkedQueue<BLECommand> commandQueue = new ConcurrentLinkedQueue<>();

  public BLEProtocol setConnectionEventListener(
      OnConnectionStepProgress connectionEventListener
  ) {
    this.connectionEventListener = connectionEventListener;
    return this;
  }

  public void setConnectionPriority(int connectionPriority) {
    this.connectionPriority = connectionPriority;
  }

  public int getConnectionPriority() {
    return connectionPriority;
  }

  List<CharacteristicAdapter> characteristicsAdapters = new CopyOnWriteArrayList<>();

  private AtomicReference<BLECommand> currentBleCommand = new AtomicReference<>(null);

  private int currentMTU = DEFAULT_MTU_SIZE;

  private void setLwM2MCharacteristic(AbstractLwM2MRequestCharacteristic lwM2MCharacteristic) {
    characteristicsAdapters.add(lwM2MCharacteristic);
    this.lwM2MCharacteristic = lwM2MCharacteristic;
    this.lwM2MCharacteristic.initialize(getGatt(), null);
  }

  private boolean registerLWM2MCharacteristics = true;
  private AtomicBoolean isServiceDiscovered;
  private int requestedMtuSize = DEFAULT_MTU_SIZE;

  public static BLEProtocol fromAddress(Context context, String address)
      throws AdapterNotAvailableException {
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothAdapter == null) {
      throw new AdapterNotAvailableException(
          "Bluetooth adapter is not available on this device");
    }

    BluetoothDevice bluetoothDevice = bluetoothAdapter.getRemoteDevice(address);
    return new BLEProtocol(context, bluetoothDevice);
  }

  public static BLEProtocol fromDevice(Context context, BluetoothDevice bluetoothDevice)
      throws AdapterNotAvailableException {
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    if (bluetoothAdapter == null) {
      throw new AdapterNotAvailableException(
          "Bluetooth adapter is not available on this device");
    }
    return new BLEProtocol(context, bluetoothDevice);
  }

  public BLEProtocol(Context context, BluetoothDevice device) {
    mContext = context;
    this.mDevice = device;
    this.protocolConfiguration.connectionTimeoutMillis = TIMEOUT_COM;
    isServiceDiscovered = new AtomicBoolean(false);
    BluetoothManager bluetoothManager = (BluetoothManager) context
        .getSystemService(Context.BLUETOOTH_SERVICE);
    if (bluetoothManager == null) {
      throw new IllegalStateException("Bluetooth manager is not available");
    }
    this.bluetoothManager = bluetoothManager;
  }

  /**
   * Last error reported by the BLE stack callbacks; it is rethrown by the waiting methods.
   */
  private volatile Exception lastInternalBLEError;

  /**
   * Connects to the GATT server, retrying when a GATT_ERROR status is reported. On failure the
   * connection is closed.
   *
   * @return count The number of milliseconds that was measured.
   * @throws Exception Different Exception types are thrown on disconnection or proper time-out.
   */
  public long bleConnect() throws Exception {
    try {
      currentMTU = DEFAULT_MTU_SIZE;
      long count = 0;
      lastInternalBLEError = null;
      int nbRetry = 0;
      // Loop runs maxConnectRetry + 1 times in all; GATT_ERROR on the last attempt is thrown like
      // any other error.
      while (nbRetry <= bleConfig.maxConnectRetry) {
        try {
          connectToGatt();
          count = waitForAndroidBleConnection(count, protocolConfiguration.connectionTimeoutMillis);

          break;
        } catch (InvalidGattStatusException ex) {
          // The catch relies on lastInternalBLEError holding the InvalidGattStatusException set by
          // the callback; the waiting helper rethrows that same field, so the cast matches what
          // was thrown. Only GATT_ERROR is retried, at most maxConnectRetry extra times, and the
          // field is cleared so the next wait does not fail at once on the old error.
          InvalidGattStatusException gattStatusError = (InvalidGattStatusException) lastInternalBLEError;
          if (gattStatusError.getStatus() == GattStatusCode.GATT_ERROR && nbRetry < bleConfig.maxConnectRetry) {
            Log.w(TAG, "Retry after GATT_ERROR", gattStatusError);
            nbRetry++;
            lastInternalBLEError = null;
          } else {
            throw ex;
          }
        }
      }
      Log.d(TAG, "Connection successful (nb retry=" + nbRetry + ")");
      return count;
    } catch (Exception ex) {
      closeAndDisconnect();
      throw ex;
    }
  }

  @Override
  public void _connect() throws Exception {
    try {
      long count = bleConnect(); // wait for protocol connection
      // Discovery gets only what is left of the connection timeout after the connect wait.
      discoverServices(protocolConfiguration.connectionTimeoutMillis - count);
      Log.d(TAG, "Connection to Tap and services discovered");
    } catch (Exception ex) {
      closeAndDisconnect();
      throw ex;
    }
  }

  protected long prepareLwm2mService(long count) throws Exception {
    return waitForCharacteristicInitialized(count, protocolConfiguration.connectionTimeoutMillis);
  }

  /**
   * Helper method that throws lastInternalBleError if an error occurred and clean everything before.
   *
   * @throws Exception if an error occurred before
   */
  private void disconnectIfErrorAndThrow() throws Exception {
    if (lastInternalBLEError != null) {
      closeAndDisconnect();
      throw lastInternalBLEError;
    }
  }

  private long waitForAndroidBleConnection(long count, long timeout) throws Exception {
    Log.d(TAG, "waitForAndroidBleConnection STARTING");
    count += waitUntilConditionOrInternalError(
        () -> {
          return getBluetoothConnectionState() == BluetoothProfile.STATE_CONNECTED;
        },
        timeout,
        CONNECT_DELAY_MILLISECONDS);
    Log.d(TAG, "waitForAndroidBleConnection DONE count = " + count);
    return count;
  }

  private long waitForCharacteristicInitialized(long count, long timeout)
      throws Exception {
    Log.v(TAG, "waitForCharacteristicRead STARTING");
    long waitTime = waitUntilConditionOrInternalError(() -> {
      AbstractLwM2MRequestCharacteristic lwM2MCharacteristic = this.lwM2MCharacteristic;
      return lwM2MCharacteristic != null && lwM2MCharacteristic.isInitialized();
    }, timeout, RX_TX_DELAY_MILLISECONDS);
    Log.v(TAG, "waitForCharacteristicRead DONE count = " + waitTime);
    return waitTime;
  }


  @Override
  public void _disconnect() throws Exception {
    try {
      currentMTU = DEFAULT_MTU_SIZE;
      cancelPendingOperations();
      closeAndDisconnect();
    } finally {
      lastInternalBLEError = null;
    }
  }

  private void cancelPendingOperations() {
  }

  /**
   * Send data to the peer LWM2M tap device. Maximum frame size must be bellow 245 bytes.
   *
   * @param data Ensure the data size is bellow 245 bytes long before call.
   * @throws TimeOutException                 If the connection have timed out.
   * @throws ProtocolNotConnectedException    If a send, receive, reset or disconnect is attempted
   *                                          before a BLE connection is established.
   * @throws NotATapDeviceException           If the device we sent data to is not a proper Tap dev
   * @throws LwM2MCharacteristicNotAvailable Tap not available
   * @throws IllegalArgumentException         Data bigger than 245 bytes
   * @throws Exception                        Bubbled up from the waiting function
   */
  @Override
  public void write(byte[] data) throws Exception {
    if (data == null) {
      Log.w(TAG, "Writing null data. Skip...");
      return;
    }
    // Frames are limited to 245 bytes: the 255-byte receive buffer less 10 bytes.
    if (data.length > RECEIVED_BUFFER_LENGTH - 10) {
      throw new IllegalArgumentException(
          "Maximum frame size with ble is " + (RECEIVED_BUFFER_LENGTH - 10) + " bytes (found "
              + data.length + " bytes)");
    }
    beforeReadWriteLwm2m();
    // If the lock is not obtained within 15 seconds the write fails, like read.
    if (writeLock.tryLock(15, TimeUnit.SECONDS)) {
      try {
        lwM2MCharacteristic.sendLwM2MTapRequest(getGatt(), data);
      } finally {
        writeLock.unlock();
      }
    } else {
      throw new TimeOutException("While waiting for BLE write");
    }
  }

  private void beforeReadWriteLwm2m() throws Exception {
    // Discovery is lazily repeated here because a disconnect clears the discovered flag.
    if (!this.isServiceDiscovered.get()) {
      discoverServices(protocolConfiguration.sendTimeoutMillis);
    }
    if (!hasTapLwM2MService()) {
      throw new NotATapDeviceException(
          "Tap LwM2M BLE service to communicate using LwM2M Tap requests does not exist on this device.");
    }
    // Blocks until the LwM2M characteristic reports itself initialized, within the connection
    // timeout.
    this.prepareLwm2mService(0);
    assertLwm2mServicePrepared();
  }

  public void connectToGatt() throws AdapterNotAvailableException {
    if (mBluetoothGattCallback == null) {
      mBluetoothGattCallback = new MyBluetoothGattCallback();
    }
    // Reuses an existing client according to the system's connection state instead of opening a
    // second one; connecting is left to finish on its own.
    if (this.gatt != null) {
      Log.w(TAG, "connectToGatt() Reusing previous connection " + this.gatt);
      switch (getBluetoothConnectionState()) {
        case BluetoothGatt.STATE_DISCONNECTED:
          this.gatt.connect();
          break;
        case BluetoothGatt.STATE_DISCONNECTING:
          throw new IllegalStateException("Already disconnecting");
        case BluetoothGatt.STATE_CONNECTED:
          return; // finished
        case BluetoothGatt.STATE_CONNECTING:
          Log.w(TAG, "connectToGatt() already connecting...");
          break;
      }
    } else {
      notifyStepProgress(BLEProtocol.StepCode.CONNECT_TO_GATT);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Transport value 2 requests a LE connection, available from API 23.
        this.gatt = mDevice.connectGatt(mContext, false, mBluetoothGattCallback, BluetoothDevice.TRANSPORT_LE);
      }
      else {
        this.gatt = mDevice.connectGatt(mContext, false, mBluetoothGattCallback);
      }
    }
    // connectGatt may return null, which is reported as an unavailable adapter.
    if (gatt == null) {
      throw new AdapterNotAvailableException(
          "Bluetooth gatt is not available");
    }

    Log.i(TAG, "connectToGatt() with " + this.gatt);
  }

  private void notifyStepProgress(int code) {
    notifyStepProgress(code, null);
  }

  private void notifyStepProgress(int code, Object payload) {
    Log.i(TAG, "notifyStepProgress() code = " + code + "; payload= " + payload);
    if (this.connectionEventListener != null) this.connectionEventListener.onStepProgress(code, payload);
  }

  private Lock readLock = new ReentrantLock();
  private Lock writeLock = new ReentrantLock();

  @Override
  public byte[] read() throws Exception {
    // Only one reader waits for a response at a time; a second caller gives up after 15 seconds.
    if (!readLock.tryLock(15, TimeUnit.SECONDS)) {
      throw new TimeOutException("While waiting for BLE write");
    }
    byte[] data;
    try {
      data = waitForData();
    } finally {
      readLock.unlock();
    }
    Log.d(TAG, "Received: 0x" + Helper.ByteArrayToHexString(data));
    return data;
  }

  private void assertLwm2mServicePrepared() throws LwM2MCharacteristicNotAvailable {
    if (this.gatt == null || !this.isServiceDiscovered.get()) {
      closeAndDisconnect();
      throw new ProtocolNotConnectedException();
    }
    if (lwM2MCharacteristic == null) {
      throw new LwM2MCharacteristicNotAvailable();
    }
  }


  private byte[] waitForData()
      throws Exception {
    byte[] result;
    // Read once: a disconnect on the callback thread nulls the field while this waits.
    AbstractLwM2MRequestCharacteristic characteristic = lwM2MCharacteristic;
    try {
      waitUntilConditionOrInternalError(() -> {
        return characteristic.getTapResponse() != null;
      }, TIMEOUT_COM, CONNECT_DELAY_MILLISECONDS);
      final byte[] tapResponseBytes = characteristic.getTapResponse();
      Log.d(TAG, "Read stream has " + tapResponseBytes.length + " bytes of data");
      // Copied before reset so the returned array is not affected by clearing the characteristic.
      result = ByteArrayHelper.copy(tapResponseBytes);
    } finally {
      // Always clears the stored response, also on timeout, so a late answer is not handed to the
      // next read.
      if (characteristic != null) characteristic.reset();
    }
    return result;
  }

  /**
   * This method have a waitDelayMilliseconds that is used to poll. A timeoutLimit is taken into
   * account so it will throw in case of exception.
   *
   * @param condition              The condition to test, a predicate that will throw if the error
   *                               is observed.
   * @param timeoutLimit           The timeout limit value.
   * @param waitDelayMilliseconds  The interval to which the condition is tested.
   * @return count The number of milliseconds that was measured.
   * @throws Exception Can be a TimeOutException or a DisconnectRequested Exception are the main two.
   */
  private long waitUntilConditionOrInternalError(Callable<Boolean> condition, long timeoutLimit,
      long waitDelayMilliseconds) throws Exception {
    // Any error set by a GATT callback ends the poll early, so a failure on the binder thread
    // surfaces here instead of waiting for the full timeout.
    long count = waitUntilCondition(() -> {
      return (lastInternalBLEError != null) || condition.call();
    }, timeoutLimit, waitDelayMilliseconds);
    // Read into a local so the check and the throw use the same value while callbacks may replace
    // the field concurrently.
    Exception lastInternalBLEError = this.lastInternalBLEError;
    if (lastInternalBLEError != null) {
      throw lastInternalBLEError;
    }
    return count;
  }

  private void waitForMtuSizeChanged(
      long timeoutLimit) throws Exception {
    waitUntilConditionOrInternalError(
        () -> {
          return currentMTU >= requestedMtuSize;
        },
        timeoutLimit,
        CONNECT_DELAY_MILLISECONDS);
  }

  @Override
  public HostProtocol getType() {
    return HostProtocol.BLE;
  }

  /**
   * Closes the GATT client if any.
   */
  private synchronized void closeAndDisconnect() {
    try {
      BluetoothGatt gatt = this.gatt;
      if (gatt != null) {
        gatt.disconnect();
        try {
          // Waiting for disconnection usually ends with UnexpectedDisconnectionException set by
          // the callback, which is expected here and ignored.
          waitForConnectionState(BluetoothGatt.STATE_DISCONNECTED);
        } catch (UnexpectedDisconnectionException disconnectException) {
          // its ok
        } catch (Exception unexpectedError) {
          Log.e(TAG, "Cannot disconnect properly", unexpectedError);
          // unexpected error
        }
        // Uses the local copy, not the field, because the disconnect callback may already have run
        // closeAndDisconnect and nulled it.
        gatt.close();
      }
    } finally {
      this.gatt = null;
      lwM2MCharacteristic = null;
      isServiceDiscovered.set(false);
      characteristicsAdapters.clear();
      currentBleCommand.set(null);

      setConnectionStatus(ConnectionState.DISCONNECTED);
    }


  }

  private long waitForConnectionState(
      int desiredState) throws Exception {
    return waitUntilConditionOrInternalError(
        () -> {
          return getBluetoothConnectionState()
              == desiredState;
        }, TIMEOUT_CONNECT_DISCONNECT, CONNECT_DELAY_MILLISECONDS);
  }

  /**
   * This method have a waitDelayMilliseconds that is used to poll.
   *
   * @param condition             The condition to test, a predicate that will throw if the error is
   *                              observed.
   * @param limitTimeout          The timeout limit value.
   * @param waitDelayMilliseconds The interval to which the condition is tested.
   * @return The number of milliseconds that was measured.
   * @throws Exception
   */
  private int waitUntilCondition(Callable<Boolean> condition, long limitTimeout,
      long waitDelayMilliseconds) throws Exception {
    int count = 0;
    // A negative limit means wait forever; otherwise the poll counts slept milliseconds, e.g. a
    // 10000 ms limit with a 100 ms step allows about 100 checks.
    while ((limitTimeout < 0 || count < limitTimeout) && !condition.call()) {
      Thread.sleep(waitDelayMilliseconds);
      count += waitDelayMilliseconds;
    }
    // A condition that becomes true on the very check where count reaches the limit is still
    // reported as a timeout.
    if ((limitTimeout >= 0) && (count >= limitTimeout)) {
      throw new TimeOutException("BLE timeout after " + limitTimeout + "ms");
    }
    return count;
  }

  private BluetoothGattCharacteristic getCharacteristic(UUID serviceId, UUID characId)
      throws ServiceNotAvailableException, CharacteristicNotAvailableException {
    BluetoothGattService service = getGatt().getService(serviceId);
    if (service == null) {
      Log.e(TAG, "Bluetooth service " + serviceId + " is null");
      throw new ServiceNotAvailableException(serviceId);
    }
    BluetoothGattCharacteristic characteristic = service.getCharacteristic(characId);
    if (characteristic == null) {
      throw new CharacteristicNotAvailableException(serviceId, characId);
    }
    return characteristic;
  }

  private BluetoothGattCharacteristic findCharacteristic(UUID serviceId, UUID characId) {
    BluetoothGattService service = getGatt().getService(serviceId);
    if (service == null) {
      return null;
    }
    return service.getCharacteristic(characId);
  }

  public CharacteristicAdapter getCharacteristicAdapter(UUID serviceId, UUID characId)
      throws ServiceNotAvailableException, CharacteristicNotAvailableException {
    CharacteristicAdapter characteristicAdapter = findCharacteristicAdapter(serviceId, characId);
    if (characteristicAdapter == null) {
      throw new CharacteristicNotAvailableException(serviceId, characId);
    }
    return characteristicAdapter;
  }

  public boolean hasTapLwM2MService() {
    assertBleConnnected();
    BluetoothGatt gatt = getGatt();
    BluetoothGattService service = gatt.getService(Constants.SERVICE_SPP_OVER_LE);
    if (service != null) {
      return true;
    }
    service = gatt.getService(Constants.SERVICE_SPP_OVER_LE_FAST);
    return service != null;
  }

  public void discoverServices(boolean registerLWM2MCharacteristics) throws Exception {
    this.registerLWM2MCharacteristics = registerLWM2MCharacteristics;
    discoverServices();
  }


  /**
   * Discover Services.
   *
   * @throws Exception the exception
   */
  public void discoverServices() throws Exception {
    discoverServices(protocolConfiguration.connectionTimeoutMillis);
  }


  /**
   * Discover Services.
   *
   * @param timeoutLimit the timeout limit
   * @throws Exception the exception
   */
  public void discoverServices(long timeoutLimit)
      throws Exception {
    // Initiates a request to discover services.
    this.discoverServicesAsync();
    // wait for response
    waitForServiceDiscovery(0, timeoutLimit);
  }

  /**
   * Request the ble stack to discover the peripherals services.
   */
  public void discoverServicesAsync() {
    assertBleConnnected();
    // Resetting the flag and adapters here makes waitForServiceDiscovery wait for this discovery,
    // not an earlier one.
    isServiceDiscovered.set(false);
    characteristicsAdapters.clear();
    Log.i(TAG, "Bluetooth is now connected to device. Start service discovery");
    getGatt().discoverServices();
  }

  /**
   * No client at all is an IllegalStateException; a client that is not connected is a
   * ProtocolNotConnectedException.
   */
  private void assertBleConnnected() throws ProtocolNotConnectedException {
    if (gatt == null) {
      throw new IllegalStateException("Bluetooth gatt is not connected yet");
    }
    if (getBluetoothConnectionState() != BluetoothProfile.STATE_CONNECTED) {
      throw new ProtocolNotConnectedException();
    }
  }

  private long waitForServiceDiscovery(long count, long timeoutLimit) throws Exception {
    return count + waitUntilConditionOrInternalError(
        () -> {
          return isServiceDiscovered.get();
        }, timeoutLimit, CONNECT_DELAY_MILLISECONDS);
  }

  private class MyBluetoothGattCallback extends BluetoothGattCallback {

    /**
     * Callback indicating when GATT client has connected/disconnected to/from a remote GATT server.
     *
     * @param gatt     GATT client
     * @param status   Status of the connect or disconnect operation.
     * @param newState Returns the new connection state. Can be one of BluetoothProfile#STATE_DISCONNECTED
     *                 or BluetoothProfile#STATE_CONNECTED
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
      Log.i(TAG, "onConnectionStateChange(): status=" + status + ", newState: " + newState);
      // The callback's gatt replaces the field so later calls use the instance the stack reports
      // on.
      BLEProtocol.this.gatt = gatt;
      // A bad status is recorded as lastInternalBLEError even for connection changes, which is
      // what makes bleConnect's retry loop see GATT_ERROR.
      checkGattStatusCode(gatt, status);
      switch (newState) {
        case BluetoothProfile.STATE_CONNECTING:
          notifyStepProgress(StepCode.CONNECTING_TO_GATT);
          break;
        case BluetoothProfile.STATE_CONNECTED:
          notifyStepProgress(StepCode.CONNECTED_TO_GATT);
          break;
        case BluetoothProfile.STATE_DISCONNECTING:
          setConnectionStatus(ConnectionState.DISCONNECTING);
          break;
        case BluetoothProfile.STATE_DISCONNECTED:
        default:
          // Keep an earlier, more specific error (for example a GATT status error) rather than
          // overwrite it with a generic disconnection.
          if (lastInternalBLEError == null) {
            lastInternalBLEError = new UnexpectedDisconnectionException();
          }
          // Every disconnect, expected or not, tears down the client state so the next connect
          // starts from a new connectGatt call.
          closeAndDisconnect();
          break;
      }
    }

    /**
     * Callback invoked when the list of remote services, characteristics and descriptors for the
     * remote device have been updated, ie new services have been discovered.
     *
     * @param gatt   GATT client invoked BluetoothGatt#discoverServices
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the remote device has been explored
     *               successfully.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
      Log.i(TAG, "onServicesDiscovered received: '" + status + "' for gatt " + gatt);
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
        // When registration is off, discovery still completes but no LwM2M characteristic is set,
        // so later writes fail with LwM2MCharacteristicNotAvailable.
        if (registerLWM2MCharacteristics) {
          // The fast service is checked first, so a device exposing both uses the MTU-sized
          // adapter instead of the 20-byte one.
          if (gatt.getService(Constants.SERVICE_SPP_OVER_LE_FAST) != null) {
            AbstractLwM2MRequestCharacteristic lwM2MCharacteristic = new LwM2MMTURequestCharacteristicAdapter(
                BLEProtocol.this,
                getCharacteristic(Constants.SERVICE_SPP_OVER_LE_FAST, Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER_FAST)
            );
            setLwM2MCharacteristic(lwM2MCharacteristic);
          } else if (gatt.getService(Constants.SERVICE_SPP_OVER_LE) != null) {
            AbstractLwM2MRequestCharacteristic lwM2MCharacteristic = new LwM2M20BytesRequestCharacteristicAdapter(
                BLEProtocol.this,
                getCharacteristic(Constants.SERVICE_SPP_OVER_LE, Constants.CHARACTERISTIC_SPP_Over_LE_BUFFER)
            );
            setLwM2MCharacteristic(lwM2MCharacteristic);
          }
        }
        // Set last so waiters only proceed after the characteristic is installed; an exception
        // above leaves it false and reports the error instead.
        isServiceDiscovered.set(true);
      } catch (Exception ex) {
        // Exceptions cannot propagate from the stack's thread, so they are stored for the polling
        // thread to rethrow.
        lastInternalBLEError = ex;
      }
    }

    /**
     * Callback reporting the result of a characteristic read operation.
     *
     * @param gatt           GATT client invoked BluetoothGatt#readCharacteristic
     * @param characteristic Characteristic that was read from the associated remote device.
     * @param status         {@link BluetoothGatt#GATT_SUCCESS} if the read operation was completed
     *                       successfully
     */
    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic,
        int status) {
      Log.d(TAG,
          "onCharacteristicRead: status:" + status + ". characteristic: " + characteristic.getUuid()
              + ". Gatt: " + gatt);
      checkGattStatusCode(gatt, status);
      try {
        CharacteristicAdapter characteristicAdapter = findCharacteristicAdapter(characteristic);
        if (characteristicAdapter != null) {
          characteristicAdapter.onCharacteristicRead(gatt, status);
        } else {
          Log.w(TAG,
              "onCharacteristicRead(" + characteristic.getUuid() + ") no action defined");
        }
      } catch (Exception ex) {
        lastInternalBLEError = ex;
      }
      notifyGattOperationResult(status);
    }

    private boolean checkGattStatusCode(BluetoothGatt gatt, int status) {
      if (status != BluetoothGatt.GATT_SUCCESS) {
        Log.e(TAG, "onCharacteristicRead ERROR");
        lastInternalBLEError = new InvalidGattStatusException(gatt, status);
        return false;
      }
      return true;
    }

    /**
     * Callback triggered as a result of a remote characteristic notification.
     *
     * @param gatt           GATT client the characteristic is associated with
     * @param characteristic Characteristic that has been updated as a result of a remote
     *                       notification event.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic) {
      try {
        CharacteristicAdapterCallbacks characteristicAdapter = findCharacteristicAdapter(
            characteristic);
        if (characteristicAdapter != null) {
          characteristicAdapter.onCharacteristicValueChanged(gatt);
        } else {
          Log.w(TAG,
              "onCharacteristicChanged(" + characteristic.getUuid() + ") no action defined");
        }
      } catch (Exception ex) {
        Log.e(TAG, "Unexpected error:", ex);
        lastInternalBLEError = ex;
      }
    }

    /**
     * Callback indicating the result of a characteristic write operation.
     *
     * @param gatt           GATT client invoked BluetoothGatt#writeCharacteristic
     * @param characteristic Characteristic that was written to the associated remote device.
     * @param status         The result of the write operation {@link BluetoothGatt#GATT_SUCCESS} if the
     *                       operation succeeds.
     */
    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
        BluetoothGattCharacteristic characteristic,
        int status) {
      try {
        Log.d(TAG,
            "onCharacteristicWrite() status: " + status + ". characteristic: "
                + characteristic + ". Gatt: " + gatt);
        if (!checkGattStatusCode(gatt, status)) {
          Log.e(TAG, "onCharacteristicWrite error with code " + status);
        }
        CharacteristicAdapter characteristicAdapter = findCharacteristicAdapter(characteristic);
        if (characteristicAdapter != null) {
          characteristicAdapter.onCharacteristicWrite(gatt, status);
        } else {
          Log.w(TAG,
              "onCharacteristicWrite(" + characteristic.getUuid() + ") no action defined");
        }
      } catch (Exception ex) {
        lastInternalBLEError = ex;
      }
      notifyGattOperationResult(status);
    }


    /**
     * Callback invoked when the given descriptor has been written to the remote device.
     *
     * @param gatt       GATT client invoked BluetoothGatt#writeDescriptor
     * @param descriptor Descriptor that was writte to the associated remote device.
     * @param status     The result of the write operation {@link BluetoothGatt#GATT_SUCCESS} if the
     *                   operation succeeds.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
        int status) {
      Log.d(TAG,
          "onDescriptorWrite() status: " + status + ". Characteristic: " + descriptor
              .getCharacteristic()
              .getUuid() +
              ", descriptor value: " + Helper
              .ByteArrayToHexString(descriptor.getValue()) + ". Gatt: "
              + gatt
      );

      // A failed descriptor write replaces the status error with a descriptor-specific one, then
      // still lets the adapter and queue see the status.
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onDescriptorWrite FAILED: " + status);
        lastInternalBLEError = new CannotWriteDescriptorException(descriptor);
      }

      try {
        CharacteristicAdapter characteristicAdapter = findCharacteristicAdapter(
            descriptor.getCharacteristic());
        if (characteristicAdapter != null) {
          characteristicAdapter.onDescriptorWrite(gatt, descriptor, status);
        } else {
          Log.w(TAG, "onDescriptorWrite(" + descriptor.getUuid() + ") no action defined");
        }
      } catch (Exception ex) {
        lastInternalBLEError = ex;
      }

      notifyGattOperationResult(status);
    }

    /**
     * Callback indicating the MTU for a given device connection has changed.
     *
     * @param gatt   GATT client invoked BluetoothGatt#requestMtu
     * @param mtu    The new MTU size
     * @param status {@link BluetoothGatt#GATT_SUCCESS} if the MTU has been changed successfully
     */
    @Override
    public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
      Log.d(TAG, "onMtuChanged() status: " + status + ". mtu: " + mtu + ". Gatt: " + gatt);
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onMtuChanged FAILED: " + status);
        notifyGattOperationResult(status);
      } else {
        // Only a successful change updates the MTU; a failed one still completes the command.
        currentMTU = mtu;
        notifyGattOperationResult(status);
      }
    }

    @Override
    public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
      Log.d(TAG, "onPhyUpdate");
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onPhyUpdate FAILED: " + status);
      }
    }

    @Override
    public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
      Log.d(TAG, "onPhyRead");
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onPhyRead FAILED: " + status);
      }
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
        int status) {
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
      }
    }

    @Override
    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
      Log.d(TAG, "onReadRemoteRssi");
      if (!checkGattStatusCode(gatt, status)) {
        Log.e(TAG, "onReadRemoteRssi FAILED: " + status);
      }
    }
  }

  @Override
  public BluetoothDevice getBluetoothDevice() {
    return mDevice;
  }

  private int getBluetoothConnectionState() {
    return this.bluetoothManager.getConnectionState(mDevice, BluetoothProfile.GATT);
  }

  private CharacteristicAdapter findCharacteristicAdapter(
      BluetoothGattCharacteristic characteristic) {
    return findCharacteristicAdapter(characteristic.getService().getUuid(),
        characteristic.getUuid());
  }

  /**
   * Adapters are looked up by both service and characteristic UUID; a characteristic found in the
   * GATT tables but not yet registered gets a plain adapter created and cached.
   */
  private CharacteristicAdapter findCharacteristicAdapter(UUID serviceId, UUID characId) {
    for (CharacteristicAdapter adapter : characteristicsAdapters) {
      if (adapter.characteristic.getUuid().equals(characId) && adapter.characteristic
          .getService().getUuid()
          .equals(serviceId)) {
        return adapter;
      }
    }
    // search in gatt
    BluetoothGattCharacteristic characteristic = findCharacteristic(serviceId, characId);
    if (characteristic != null) {
      CharacteristicAdapter characteristicAdapter = new CharacteristicAdapter(
          this, characteristic, null
      );
      characteristicsAdapters.add(characteristicAdapter);
      return characteristicAdapter;
    }
    return null;
  }

  public void queueCommand(BLECommand command) {
    Log.d(TAG, "Queuing Command (total: " + commandQueue.size() + ")");
    commandQueue.add(command);
    // Starts processing only when idle; otherwise the next command runs when the current GATT
    // operation reports its result.
    if (currentBleCommand.get() == null) {
      processCommands();
    }
  }

  /**
   * Runs one command at a time because the Android GATT client allows a single outstanding
   * operation. If run() throws, no GATT result will arrive, so the command is cleared and the next
   * one runs.
   */
  private synchronized void processCommands() {
    if (currentBleCommand.get() == null) {
      Log.d(TAG, "Processing next command...");
      BLECommand command = commandQueue.poll();
      currentBleCommand.set(command);
      if (command != null) {
        try {
          command.runnable.run();
        } catch (Exception ex) {
          currentBleCommand.set(null);
          command.notifier.notifyError(ex);
          processCommands();
        }
      } else {
        Log.d(TAG, "Command Queue is empty.");
      }
    }
  }

  public int getMTU() {
    return currentMTU;
  }

  public int setMTU(int MTUSize) {
    currentMTU = MTUSize;
    return MTUSize;
  }

  public interface OnGattOperationCallback {

    void onResult(int status);

    void onError(Exception error);
  }

  /**
   * Clears the current command before notifying so the next queued command can start, then
   * advances the queue.
   */
  private synchronized void notifyGattOperationResult(int status) {
    BLECommand bleCommand = currentBleCommand.get();
    currentBleCommand.set(null);
    if (bleCommand != null) {
      bleCommand.notifier.notifyResult(status);
    }
    processCommands();
  }

  public void requestMtuSize(BluetoothGatt gatt, int MTUSize, OnGattOperationCallback callback) {
    // requestMtu exists from API 21; if the MTU is already large enough the callback succeeds
    // immediately without a GATT operation.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && currentMTU < MTUSize) {
      this.queueCommand(
          new BLECommand(
              // runnable
              new BLECommandRunnable() {
                @Override
                public void run() throws Exception {
                  Log.d(TAG, "request mtu size: " + MTUSize);
                  // Recorded before the request so waitForMtuSizeChanged compares against the size
                  // just asked for.
                  requestedMtuSize = MTUSize;
                  gatt.requestMtu(MTUSize);
                }
              },
              // notifier
              new GattOperationCompletedNotifier(callback)));
    } else {
      if (callback != null) callback.onResult(BluetoothGatt.GATT_SUCCESS);
    }
  }

  @Override
  public String toString() {
    return "BLEProtocol{" +
        getConnectionStatus().toString() +
        ", mDevice=" + mDevice +
        '}';
  }

  public interface StepCode {

    int CONNECT_TO_GATT = 0x01;
    int CONNECTING_TO_GATT = 0x02;
    int CONNECTED_TO_GATT = 0x03;
    int SERVICE_DISCOVERED = 0x04;
    int READ_CHARACTERISTIC_UPGRADE_APP_INFO = 0x05;
    int READ_CHARACTERISTIC_SPP_OVER_LE = 0x06;
    int SEND_PACKET_CHUNK = 0x07;
  }

  public class GattOperationCompletedNotifier implements CommandCompletedNotifier {

    public final OnGattOperationCallback callback;

    public GattOperationCompletedNotifier(OnGattOperationCallback callback) {
      this.callback = callback;
    }

    @Override
    public void notifyResult(int result) {
      if (callback != null) {
        callback.onResult(result);
      }
    }

    @Override
    public void notifyError(Exception error) {
      if (callback != null) {
        callback.onError(error);
      }
    }
  }
}
