/*
 * Creates a connected, registered GartaRiaDevice from a protocol supplied by a ProtocolFactory,
 * publishing a progress event around each step on a BehaviorSubject exposed by getEventStreams.
 * create opens the connection, wraps it in a device, discovers services for BLE protocols on API
 * 18 and up, reads the required info through DeviceManager, sets the tag and registers the device
 * in the default DeviceManager. Unless the factory was built with connectOnSelect true, the
 * connection is closed again before the device is returned. On failure an ERROR_OCCURRED event
 * carrying the throwable is published, the connection is closed if still open, and the throwable
 * is rethrown.
 */
package com.gartaria.android.device.device.impl.factory;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.gartaria.android.communication.client.impl.protocol.ComProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;
import com.gartaria.android.communication.protocol.ble.BLEProtocol;
import com.gartaria.android.device.api.rx.Event;
import com.gartaria.android.device.api.rx.GetEventStream;
import com.gartaria.android.device.device.impl.DeviceFactory;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode;
import com.gartaria.android.device.device.impl.manager.DeviceManager;
import com.gartaria.android.device.device.impl.response.TapResponse;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.util.List;

/**
 * Builds an GartaRiaDevice from a protocol, reporting each step on a replayable event stream; the
 * device is registered in the default DeviceManager before being returned.
 */
public class ProtocolDeviceFactory implements DeviceFactory, GetEventStream<Object, Object> {

    private static final String TAG = "ProtocolDeviceFactory";
    ProtocolFactory<?> protocolFactory;
    /**
     * A BehaviorSubject hands each new subscriber the latest event and then later ones, so a
     * subscriber attached mid-creation sees the current stage rather than the full history;
     * nothing here completes the subject.
     */
    private final BehaviorSubject<Event<Object, Object>> eventStream$;
    /**
     * When null, create tags the device with the serial number it reads from the device.
     */
    private String deviceTag;
    /**
     * Defaults to false, in which case create disconnects after registering the device.
     */
    private boolean connectAfterSelect;

    public ProtocolDeviceFactory(ProtocolFactory<?> protocolFactory) {
        this.protocolFactory = protocolFactory;
        this.eventStream$ = BehaviorSubject.create();
    }

    public ProtocolDeviceFactory(ProtocolFactory<?> protocolFactory, String deviceTag) {
        this(protocolFactory);
        this.deviceTag = deviceTag;
    }
    /**
     * The connectOnSelect argument is stored as connectAfterSelect; true keeps the connection open
     * after create returns.
     */
    public ProtocolDeviceFactory(ProtocolFactory<?> protocolFactory, String deviceTag,  boolean connectOnSelect) {
        this(protocolFactory);
        this.deviceTag = deviceTag;
        this.connectAfterSelect = connectOnSelect;
    }

    @Override
    public GartaRiaDevice create(final Context context) throws Exception {
        eventStream$.onNext(Event.fromType(CreateDeviceProgressCode.CONNECTING_TO_DEVICE));
        // This runs before the try block, so if creating the protocol fails, only
        // CONNECTING_TO_DEVICE has been published and no ERROR_OCCURRED event follows.
        ComProtocol protocol= protocolFactory.create(context);
        try {
            // connect to device
            protocol.connect();
            final GartaRiaDevice gartaRiaDevice = GartaRiaDevice.fromProtocol(protocol);
            eventStream$.onNext(new Event<Object, Object>(
                CreateDeviceProgressCode.CONNECTED_TO_DEVICE,
                gartaRiaDevice
            ));
            // discover BLE services
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Service discovery runs only for BLE protocols on API 18 (JELLY_BEAN_MR2) or
                // later; other protocols go straight from CONNECTED_TO_DEVICE to
                // READ_BASIC_DEVICE_INFO_START.
                if (protocol instanceof BLEProtocol) {
                    eventStream$.onNext(new Event<Object, Object>(
                            CreateDeviceProgressCode.DISCOVERING_SERVICES,
                            gartaRiaDevice
                    ));
                    BLEProtocol bleProtocol = (BLEProtocol) protocol;
                    bleProtocol.discoverServices();
                    eventStream$.onNext(new Event<Object, Object>(
                            CreateDeviceProgressCode.SERVICES_DISCOVERED,
                            gartaRiaDevice
                    ));
                }
            }
            eventStream$.onNext(new Event<Object, Object>(
                    CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_START,
                    gartaRiaDevice
            ));

            TapResponse<List<TapResponse<?>>> responses =  DeviceManager.readRequiredInfo(gartaRiaDevice);
            // Entry 0 of the response body answers the serial-number request, the first one
            // readRequiredInfo sends; if that body is not a String, the cast throws and the catch
            // below handles it.
            final String tapSerialNumber = (String) responses.body().get(0).body();
            Log.i(TAG, "Device responses: "+responses);
            eventStream$.onNext(new Event<Object, Object>(
                    CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_END,
                    gartaRiaDevice
            ));
            // An explicit tag wins: a factory built with tag "left" registers the device under
            // "left", and the serial number is used only when no tag was given.
            if(this.deviceTag != null) {
                gartaRiaDevice.setTag(this.deviceTag);
            } else {
                gartaRiaDevice.setTag(tapSerialNumber);
            }
            // Registering replaces any other device already stored under the same tag.
            DeviceManager.getDefaultInstance().registerDevice(gartaRiaDevice);
            eventStream$.onNext(new Event<Object, Object>(
                    CreateDeviceProgressCode.DEVICE_REGISTERED,
                    gartaRiaDevice
            ));
            if(!connectAfterSelect) {
                // The device is already registered, so the manager keeps holding it after this
                // disconnect.
                protocol.disconnect();
                eventStream$.onNext(new Event<>(
                        CreateDeviceProgressCode.DEVICE_DISCONNECTING
                ));
            }
            return gartaRiaDevice;
        } catch (Throwable ex) {
            eventStream$.onNext(new Event<Object, Object>(
                CreateDeviceProgressCode.ERROR_OCCURRED,
                ex
            ));
            // Disconnect only if the connection is still open, so a failure inside connect does
            // not lead to a second failure here.
            if(protocol.isConnected()) {
                protocol.disconnect();
                eventStream$.onNext(new Event<>(
                        CreateDeviceProgressCode.DEVICE_DISCONNECTING
                ));
            }
            throw ex;
        }
    }
    @Override
    public Observable<Event<Object, Object>> getEventStreams() {
        return this.eventStream$;
    }
}
