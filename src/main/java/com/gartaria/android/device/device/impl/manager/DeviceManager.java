/*
 * Keeps GartaRiaDevice objects in a map keyed by tag and tells registered listeners when devices
 * are added or removed. The create overloads connect a device from a protocol if needed, read its
 * required info, tag it and register it, reporting progress codes to an optional progress
 * listener. Other code also calls readRequiredInfo and registerDevice directly, and that path
 * sends no progress codes. Lookups, registration, removal and clearing synchronize on the device
 * map. A lazily created default instance is shared, while newInstance gives an independent
 * manager.
 */
package com.gartaria.android.device.device.impl.manager;

import android.util.Log;

import com.gartaria.android.communication.client.impl.protocol.ComProtocol;
import com.gartaria.android.core.util.ListenerList;
import com.gartaria.android.device.device.api.exception.UnknownDeviceException;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.response.TapResponse;
import com.gartaria.android.device.util.CallableWithEmitter;
import com.gartaria.android.device.util.OAsync;

import io.reactivex.Emitter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceManager {

  private static final String TAG = "DeviceManager";

  public interface OnDeviceCreatedListener {
    void onDeviceCreated(GartaRiaDevice gartaRiaDevice);
  }

  public interface OnDeviceRemovedListener {
    void onDeviceRemoved(GartaRiaDevice gartaRiaDevice);
  }

  private static DeviceManager instance;

  /**
   * Both listener lists stay null until the first listener of that kind is added, so
   * removeListener returns false before then.
   */
  private ListenerList<OnDeviceCreatedListener> onDeviceCreatedListeners;

  private ListenerList<OnDeviceRemovedListener> onDeviceRemovedListeners;

  /**
   * Keyed by tag; get, registerDevice, getFirstConnectedDevice, remove and clear all lock on this
   * map.
   */
  private final HashMap<String, GartaRiaDevice> devices = new HashMap<>();

  public static DeviceManager getDefaultInstance() {
    if (instance == null) {
      instance = new DeviceManager();
    }
    return instance;
  }

  public static DeviceManager newInstance() {
    return new DeviceManager();
  }

  private DeviceManager() {

  }

  /**
   * Returns this so calls can be chained; the removed-listener overload returns nothing.
   */
  public DeviceManager addListener(OnDeviceCreatedListener onDeviceCreatedListener) {
    if (onDeviceCreatedListeners == null) {
      onDeviceCreatedListeners = new ListenerList<>();
    }
    onDeviceCreatedListeners.add(onDeviceCreatedListener);
    return this;
  }

  public void addListener(OnDeviceRemovedListener onDeviceRemovedListener) {
    if (onDeviceRemovedListeners == null) {
      onDeviceRemovedListeners = new ListenerList<>();
    }
    onDeviceRemovedListeners.add(onDeviceRemovedListener);
  }

  public boolean removeListener(OnDeviceCreatedListener listener) {
    return onDeviceCreatedListeners != null && onDeviceCreatedListeners.remove(listener);
  }

  public boolean removeListener(OnDeviceRemovedListener listener) {
    return onDeviceRemovedListeners != null && onDeviceRemovedListeners.remove(listener);
  }

  /**
   * State machine listener used to follow create device states.
   * You can defined it to plug a loading indicator for instance.
   */
  public interface OnEvent {
    void onDeviceManagerEvent(CreateDeviceProgressCode code);
  }

  private OnEvent progressListener;

  public OnEvent getProgressListener() {
    return progressListener;
  }

  public void setProgressListener(OnEvent progressListener) {
    this.progressListener = progressListener;
  }

  /**
   * An unknown tag throws UnknownDeviceException instead of returning null; getIfExists and
   * getSafely turn this into null or an unchecked exception.
   */
  public GartaRiaDevice get(String tag) throws UnknownDeviceException {
    synchronized (devices) {
      GartaRiaDevice gartaRiaDevice = devices.get(tag);
      if (gartaRiaDevice == null) {
        throw new UnknownDeviceException();
      }
      return gartaRiaDevice;
    }
  }

  /**
   * Sends the five info requests in one commands call. Any failure is rethrown with a "Reading
   * basic configuration info failed" prefix and the original as cause. Argument order matters
   * because ProtocolDeviceFactory reads body entry 0 as the serial number.
   */
  public static TapResponse<List<TapResponse<?>>> readRequiredInfo(GartaRiaDevice gartaRiaDevice)
      throws Exception {
    try {
      return gartaRiaDevice.commands(
          gartaRiaDevice.service.device.getSerialNumber(),
          gartaRiaDevice.service.gartaria.getAppName(),
          gartaRiaDevice.service.gartaria.getAppPath(),
          gartaRiaDevice.service.device.getFirmwareVersion(),
          gartaRiaDevice.service.gartaria.getConfigVersion()
      );
    } catch (Exception err) {
      throw new Exception("Reading basic configuration info failed: " + err.getMessage(), err);
    }
  }

  /**
   * The info response is discarded here; the read only has to succeed. A null tag is allowed,
   * because registerDevice then tags the device with its serial number.
   */
  public GartaRiaDevice create(final GartaRiaDevice gartaRiaDevice, String tag) throws Exception {
    try {
      notifyCreateDeviceProgress(
          CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_START, null
      );
      readRequiredInfo(gartaRiaDevice);
      notifyCreateDeviceProgress(
          CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_END,
          gartaRiaDevice
      );
      gartaRiaDevice.setTag(tag);

      // save device in manager
      registerDevice(gartaRiaDevice);
      notifyCreateDeviceProgress(
          CreateDeviceProgressCode.DEVICE_REGISTERED,
          gartaRiaDevice
      );

      return gartaRiaDevice;
    } catch (Exception ex) {
      Log.e(TAG, "Cannot create client due to error " + ex.getMessage(), ex);
      throw ex;
    }
  }

  /**
   * Every call uses the fixed tag "default", so each device created this way replaces the previous
   * one, which remove disconnects if it is connected.
   */
  public GartaRiaDevice create(final GartaRiaDevice gartaRiaDevice) throws Exception {
    final String tag = "default";
    create(gartaRiaDevice, tag);
    return gartaRiaDevice;
  }

  /**
   * Connects only when the device is not already connected. CONNECTED_TO_DEVICE is reported in
   * both cases, and only a connection opened here is closed if creation fails.
   */
  public GartaRiaDevice create(final ComProtocol comProtocol, String tag) throws Exception {
    GartaRiaDevice gartaRiaDevice = GartaRiaDevice.Companion.fromProtocol(comProtocol);
    boolean connectedHere = !gartaRiaDevice.isConnected();
    if (connectedHere) {
      notifyCreateDeviceProgress(CreateDeviceProgressCode.CONNECTING_TO_DEVICE, null);
      gartaRiaDevice.connect();
    }
    notifyCreateDeviceProgress(CreateDeviceProgressCode.CONNECTED_TO_DEVICE, null);

    try {
      return create(gartaRiaDevice, tag);
    } catch (Exception ex) {
      // The connection opened here is closed again when the device is not created.
      if (connectedHere) {
        gartaRiaDevice.disconnect();
      }
      throw ex;
    }
  }

  public GartaRiaDevice create(final ComProtocol comProtocol) throws Exception {

    return create(comProtocol, null);
  }

  /**
   * Rules: a null tag becomes the serial number. Registering the same instance again returns
   * without notifying anyone. A different device under the same tag is removed first, so
   * removed-listeners fire before created-listeners.
   */
  public void registerDevice(final GartaRiaDevice gartaRiaDevice) {
    synchronized (devices) {
      String tag;
      if ((tag = gartaRiaDevice.getTag()) == null) {
        gartaRiaDevice.setTag(gartaRiaDevice.getSerialNumber());
        tag = gartaRiaDevice.getTag();
      }
      GartaRiaDevice oldDevice;
      // if device already exists replace it
      if ((oldDevice = this.getIfExists(tag)) != null) {
        if (gartaRiaDevice == oldDevice) {
          return;
        }
        // remove locks the same map again; Java monitors are reentrant, so this does not block
        // inside this synchronized block.
        remove(oldDevice);
      }

      // add device in map
      devices.put(gartaRiaDevice.getTag(), gartaRiaDevice);

      // notify device's creation
      if (this.onDeviceCreatedListeners != null) {
        onDeviceCreatedListeners.notifyListeners(listener -> {
          listener.onDeviceCreated(gartaRiaDevice);
        });
      }
    }
  }

  /**
   * Returns the backing map itself, the object the other methods lock on.
   */
  public HashMap<String, GartaRiaDevice> getDevices() {
    return devices;
  }

  /**
   * HashMap iteration order is unspecified, so this returns any connected device, not the earliest
   * registered; it returns null if none is connected.
   */
  public GartaRiaDevice getFirstConnectedDevice() {
    synchronized (devices) {
      for (Map.Entry<String, GartaRiaDevice> c : devices.entrySet()) {
        if (c.getValue().isConnected()) {
          return c.getValue();
        }
      }
    }
    return null;
  }

  public void remove(final GartaRiaDevice gartaRiaDevice) {
    Log.i(TAG, "Removing device " + gartaRiaDevice + " from manager");

    // Disconnecting runs asynchronously through OAsync, so the map entry is removed and listeners
    // are notified without waiting for the disconnect.
    if (gartaRiaDevice.isConnected()) {
      OAsync.runAsyncCall(new CallableWithEmitter<Object>() {
        @Override
        public Object call(Emitter<Object> emitter) throws Throwable {
          gartaRiaDevice.disconnect();
          return null;
        }
      });
    }

    synchronized (devices) {
      // Looks up by the device's current tag alone and notifies only when an entry was actually
      // stored under that tag.
      final GartaRiaDevice removedGartaRiaDevice = devices.remove(gartaRiaDevice.getTag());
      if (removedGartaRiaDevice != null) {
        if (this.onDeviceRemovedListeners != null) {
          onDeviceRemovedListeners.notifyListeners(listener -> {
            listener.onDeviceRemoved(removedGartaRiaDevice);
          });
        }
      }
    }
  }

  /**
   * Disconnects synchronously and clears under the devices lock, without notifying removal
   * listeners.
   */
  public void clear() {
    synchronized (devices) {
      for (GartaRiaDevice gartaRiaDevice : devices.values()) {
        if (gartaRiaDevice.isConnected()) {
          try {
            gartaRiaDevice.disconnect();
          } catch (Exception e) {
            Log.e(TAG, "Cannot disconnect device: " + gartaRiaDevice, e);
          }
        }
      }
      devices.clear();
    }
  }

  public boolean hasDevice(String deviceTag) {
    return devices.containsKey(deviceTag);
  }

  public GartaRiaDevice getSafely(String deviceTag) {
    try {
      return get(deviceTag);
    } catch (UnknownDeviceException e) {
      // Turns the checked lookup failure into an unchecked IllegalArgumentException that names the
      // tag.
      throw new IllegalArgumentException("Device " + deviceTag + " does not exist");
    }
  }

  public GartaRiaDevice getIfExists(String deviceTag) {
    try {
      return get(deviceTag);
    } catch (UnknownDeviceException e) {
      return null;
    }
  }

  /**
   * Only the code reaches the progress listener; the payload is only logged.
   */
  private void notifyCreateDeviceProgress(CreateDeviceProgressCode code, Object payload) {
    Log.d(TAG, "Notify progress with code " + code + ". Payload: " + payload);
    if (progressListener != null) {
      progressListener.onDeviceManagerEvent(code);
    }
  }
}
