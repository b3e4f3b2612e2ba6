/*
 * Creates a device from a protocol factory, a ComProtocol or an existing GartaRiaDevice, and
 * reports each stage as an Event on an Observable. The factory path emits CREATING_COM_PROTOCOL
 * and builds the protocol with the stored Context. The protocol path then connects it, relays the
 * protocol's own event stream while connecting, emits CREATING_DEVICE and wraps the protocol in a
 * device. The device path connects if needed, reads serial number, app name, app path and firmware
 * version, and registers the device with DeviceManager's default instance. Each public overload
 * does this work when subscribed, then completes, or errors with whatever was thrown.
 */
package com.gartaria.android.device.device.impl.manager.rx;

import android.content.Context;

import com.gartaria.android.communication.client.impl.protocol.ComProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;
import com.gartaria.android.device.api.rx.Event;
import com.gartaria.android.device.api.rx.GetEventStream;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.CreateDeviceProgressCode;
import com.gartaria.android.device.device.impl.manager.DeviceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

/**
 * Utilities to create devices and connect to them
 */
public class RxDeviceManager implements IDeviceManager {

    /**
     * Context passed to ProtocolFactory.create; only the factory overload uses it.
     */
    private final Context context;

    public RxDeviceManager(Context targetContext) {
        this.context = targetContext;
    }

    /**
     * Connects the protocol, then creates a device from it, connects and registers it.
     * Progress events (and protocol connection events while connecting) are sent to the emitter.
     */

    public void create(
            ComProtocol comProtocol,
            ObservableEmitter<Event<Object, Object>> emitter
    ) throws Exception {

        Disposable comProtocolSubscription = null;
        // Only protocols that expose an event stream have their connection events relayed; other
        // protocols connect without progress from the protocol itself.
        if (comProtocol instanceof GetEventStream) {
            Observable<Event<Object, Object>> protcolConnectionEvents$ = ((GetEventStream) comProtocol).getEventStreams();

            // An error on the protocol stream goes to the emitter's onError, which terminates the
            // returned Observable; later onNext calls from the rest of the sequence are then
            // ignored.
            comProtocolSubscription = protcolConnectionEvents$
                    .subscribe(
                            emitter::onNext,
                            emitter::onError
                    );

        }

        // Blocks until connected; the subscription above is disposed even if it throws.
        try {
            comProtocol.connect();
        } finally {
            if (comProtocolSubscription != null) {
                comProtocolSubscription.dispose();
            }
        }

        emitter.onNext(Event.fromType(CreateDeviceProgressCode.CREATING_DEVICE));

        // The device is built only after connect returns without throwing, so it always starts
        // from a connected protocol.
        GartaRiaDevice device = GartaRiaDevice.Companion.fromProtocol(comProtocol);

        create(device, emitter);
    }

    public Observable<Event<Object, Object>> create(
            ComProtocol comProtocol
    ) {
        // Observable.create is cold, so each subscriber runs the whole blocking sequence again on
        // the subscribing thread.
        return Observable.create(emitter -> {
            try {
                create(comProtocol, emitter);
                emitter.onComplete();
            } catch (Throwable err) {
                // Catching Throwable sends checked exceptions and errors alike to onError instead
                // of letting them escape the lambda.
                emitter.onError(err);
            }
        });
    }


    private void create(GartaRiaDevice gartaRiaDevice, ObservableEmitter<Event<Object, Object>> emitter) throws Exception {

        // CONNECTING_TO_DEVICE is emitted even when the device is already connected, so
        // subscribers see the same sequence of codes either way.
        emitter.onNext(Event.fromType(CreateDeviceProgressCode.CONNECTING_TO_DEVICE));
        if (!gartaRiaDevice.isConnected()) {
            gartaRiaDevice.connect();
        }
        // connected

        emitter.onNext(new Event<>(CreateDeviceProgressCode.CONNECTED_TO_DEVICE, gartaRiaDevice));
        emitter.onNext(new Event<>(CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_START, gartaRiaDevice));
        // The four reads go through one commands call; if it throws, registration and
        // DEVICE_REGISTERED are skipped and the error reaches the subscriber.
        gartaRiaDevice.commands(
                gartaRiaDevice.service.device.getSerialNumber(),
                gartaRiaDevice.service.gartaria.getAppName(),
                gartaRiaDevice.service.gartaria.getAppPath(),
                gartaRiaDevice.service.device.getFirmwareVersion()
        );
        emitter.onNext(new Event<>(CreateDeviceProgressCode.READ_BASIC_DEVICE_INFO_END, gartaRiaDevice));

        // Registration happens only after the basic info was read successfully.
        DeviceManager.getDefaultInstance().registerDevice(gartaRiaDevice);

        emitter.onNext(new Event<>(CreateDeviceProgressCode.DEVICE_REGISTERED, gartaRiaDevice));
    }

    public Observable<Event<Object, Object>> create(GartaRiaDevice gartaRiaDevice) {
        return Observable.create(emitter -> {
            try {
                create(gartaRiaDevice, emitter);
                emitter.onComplete();
            } catch (Throwable err) {
                emitter.onError(err);
            }
        });
    }


    /**
     * CREATING_COM_PROTOCOL carries a null payload and is emitted before the factory runs, so a
     * factory failure arrives right after it.
     */
    public Observable<Event<Object, Object>> create(ProtocolFactory<?> protocolFactory) {
        return Observable.create(emitter -> {
            try {
                emitter.onNext(new Event<>(CreateDeviceProgressCode.CREATING_COM_PROTOCOL, null));
                ComProtocol protocol = protocolFactory.create(context);
                create(protocol, emitter);
                emitter.onComplete();
            } catch (Throwable error) {
                emitter.onError(error);
            }
        });
    }
}
