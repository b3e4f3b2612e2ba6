/*
 * Builds a GartaRiaDevice from an NFC intent. It reads the tag, connects over an NFC-based
 * protocol, and optionally pairs and enables encryption. When the tag advertises BLE or WIFI, it
 * registers a matching protocol factory on the device client and can make that protocol active.
 * Each stage publishes an EventType on a BehaviorSubject, and the boolean flags set before create
 * decide which optional stages run.
 */
package com.gartaria.android.device.device.impl.factory;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.nfc.Tag;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import com.gartaria.android.communication.client.api.ResultCode;
import com.gartaria.android.communication.client.impl.protocol.HostProtocol;
import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;
import com.gartaria.android.communication.protocol.ble.BLEProtocolFactory;
import com.gartaria.android.communication.protocol.nfc.NFCIntentParser;
import com.gartaria.android.communication.protocol.nfc.NFCProtocolFactory;
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocol;
import com.gartaria.android.communication.protocol.socket.wifi.WIFIProtocolFactory;
import com.gartaria.android.core.function.FunctionCompat;
import com.gartaria.android.device.api.rx.Event;
import com.gartaria.android.device.api.rx.GetEventStream;
import com.gartaria.android.device.device.impl.DeviceFactory;
import com.gartaria.android.device.device.impl.GartaRiaDevice;
import com.gartaria.android.device.device.impl.manager.DeviceManager;
import com.gartaria.android.device.device.impl.response.TapResponse;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class NFCIntentDeviceFactory implements DeviceFactory, GetEventStream<Object, NFCIntentDeviceFactory.EventType> {
    private static final String TAG = "NFCIntentDeviceFactory";
    private final Intent intent;
    /**
     * Replays the latest event to each new subscriber. It is never completed here, so the stream
     * stays open across create calls.
     */
    private final BehaviorSubject<Event<Object, EventType>> eventStream$;

    /**
     * When set, this replaces the default NFCProtocolFactory for the first connection; it receives
     * the tag read from the intent.
     */
    public FunctionCompat<Tag, ProtocolFactory<?>> initialProtocolFactoryBuilder;
    /**
     * Also decides whether a failure to build the alternative factory aborts create.
     */
    public boolean switchToAlternativeProtocol;

    /**
     * Starts false, so a failed switch throws unless the caller opts in to falling back to NFC.
     */
    private boolean switchBackToNFCProtocolOnError = false;
    private boolean nfcPairing;
    private boolean enableEncryption;
    /**
     * Reset to null at the start of each create, so the getter reflects only the latest call.
     */
    private ProtocolFactory alternativeProtocolFactory;

    /**
     * When true, the finished device is passed to DeviceManager's default instance before
     * DEVICE_CREATED is published.
     */
    private boolean addToDeviceManager ;

    /**
     * When every stage runs, create publishes these in declaration order, except that exactly one
     * of SUCCESS or ERROR follows the switch start. DEVICE_CREATED always comes last and carries
     * the device.
     */
    public enum EventType {
        READ_NFC_TAG,
        START_NFC_CONNECTION,
        NFC_CONNECTION_SUCCESSFUL,
        NFC_PAIRING_SUCCESSFUL,
        START_SWITCH_TO_PREFERED_PROTOCOl,
        SWITCH_TO_PREFERED_PROTOCOL_SUCCESS,
        SWITCH_TO_PREFERED_PROTOCOL_ERROR,
        DEVICE_CREATED,
        ENCRYPTION_ENABLED,
        ENABLING_ENCRYPTION
    }

    public NFCIntentDeviceFactory(Intent intent, boolean allowProtocolChange, boolean nfcPairing, boolean enableEncryption, boolean addToDeviceManager) {
        this.intent = intent;
        this.switchToAlternativeProtocol = allowProtocolChange;
        this.eventStream$ = BehaviorSubject.create();
        this.nfcPairing = nfcPairing;
        this.enableEncryption = enableEncryption;
        this.addToDeviceManager = addToDeviceManager;
    }

    public boolean isAddToDeviceManager() {
        return addToDeviceManager;
    }

    public void setAddToDeviceManager(boolean addToDeviceManager) {
        this.addToDeviceManager = addToDeviceManager;
    }

    public boolean isNfcPairing() {
        return nfcPairing;
    }

    public void setNfcPairing(boolean nfcPairing) {
        this.nfcPairing = nfcPairing;
    }

    public boolean isSwitchToAlternativeProtocol() {
        return switchToAlternativeProtocol;
    }

    public void setSwitchToAlternativeProtocol(boolean switchToAlternativeProtocol) {
        this.switchToAlternativeProtocol = switchToAlternativeProtocol;
    }

    public boolean isSwitchBackToNFCProtocolOnError() {
        return switchBackToNFCProtocolOnError;
    }

    public void setSwitchBackToNFCProtocolOnError(boolean switchBackToNFCProtocolOnError) {
        this.switchBackToNFCProtocolOnError = switchBackToNFCProtocolOnError;
    }

    public boolean isEnableEncryption() {
        return enableEncryption;
    }

    public void setEnableEncryption(boolean enableEncryption) {
        this.enableEncryption = enableEncryption;
    }

    public ProtocolFactory getAlternativeProtocolFactory() {
        return alternativeProtocolFactory;
    }

    /**
     * Any exception from reading the intent, the NFC connection, pairing or encryption propagates
     * directly to the caller.
     */
    @Override
    public GartaRiaDevice create(Context context) throws Exception, NFCIntentDeviceFactory.CannotSwitchProtocolException {
        alternativeProtocolFactory = null;
        NFCIntentParser parser = getIntentParser();

        GartaRiaDevice tap = initDeviceFromNFC(context, parser);

        // When the parser reports no alternative protocol, the device keeps its initial protocol.
        HostProtocol alternativeConnectionMode = parser.getAvailableProtocol();
        // Add available protocol connection
        if (alternativeConnectionMode != null) {
            // Add available protocol factory (wifi or bluetooth)

            try {
                alternativeProtocolFactory = getAlternativeProtocolFactory(parser, tap, alternativeConnectionMode);
                // Null when the mode is neither BLE nor WIFI, in which case nothing is registered.
                if(alternativeProtocolFactory != null) {
                    tap.getClient().addComProtocol(context, alternativeProtocolFactory);
                }
            } catch(Exception ex) {
                // Without switching, a failure here is only logged and the device stays on its
                // initial protocol. With switching, the device is disconnected before the
                // exception is thrown.
                Log.w(TAG, ex.getMessage(), ex);
                if(switchToAlternativeProtocol) {
                    tap.disconnect();
                    throw new NFCIntentDeviceFactory.CannotSwitchProtocolException(alternativeConnectionMode, ex);
                }
            }

            // Immediately switch to the alternative protocol
            if(switchToAlternativeProtocol) {
                doSwitchToAlternativeProtocol(tap, alternativeProtocolFactory);
            }
        }

        // This runs before DEVICE_CREATED is published, so subscribers get the event after
        // registration.
        if(addToDeviceManager) {
            DeviceManager.getDefaultInstance().create(tap);
        }
        eventStream$.onNext(new Event<>(EventType.DEVICE_CREATED, tap));
        return tap;
    }

    /**
     * Connect to device with max try and delay between two try in ms
     */
    public static void connectWithRetry(GartaRiaDevice tap, int maxTry, int delayBetweenTryInMs) throws Exception {
        // tryCount is raised before each attempt and checked only when connect throws. With maxTry
        // 3 and a 100 ms delay, attempts one and two fail and each sleep 100 ms, and the third
        // failure is rethrown; a maxTry of 1 or less rethrows the first failure.
        int tryCount = 0;
        do {
            try {
                Log.d(TAG, "Connection try n\u00b0"+tryCount+"...");
                tryCount++;
                tap.connect();
            } catch(Exception err) {
                if(tryCount >= maxTry) {
                    throw err;
                }
                Log.d(TAG, "Connection try n\u00b0"+tryCount+" failed with error: " + err.getMessage());
                Thread.sleep(delayBetweenTryInMs);
            }
        } while(!tap.isConnected());
    }

    /**
     * Connects with a single attempt, so any NFC connection error leaves this method at once.
     * Pairing and then encryption run only after the connection, and each only when its flag is
     * set.
     */
    private GartaRiaDevice initDeviceFromNFC(Context context, NFCIntentParser parser) throws Exception {
        ProtocolFactory initialProtocolFactory = getInitialProtocolFactory(parser.getTag());
        GartaRiaDevice tap = GartaRiaDevice.fromProtocol(initialProtocolFactory.create(context));
        eventStream$.onNext(new Event<>(EventType.START_NFC_CONNECTION));
        connectWithRetry(tap, 1, 100);
        eventStream$.onNext(new Event<>(EventType.NFC_CONNECTION_SUCCESSFUL));
        if(nfcPairing) {
            // The pairing response bytes become the event payload.
            byte[] response = tap.nfcPairing();
            eventStream$.onNext(new Event<>(EventType.NFC_PAIRING_SUCCESSFUL, response));
        }
        if(enableEncryption) {
            eventStream$.onNext(new Event<>(EventType.ENABLING_ENCRYPTION));
            tap.encryption(true, true);
            eventStream$.onNext(new Event<>(EventType.ENCRYPTION_ENABLED));
        }
        return tap;
    }

    /**
     * Throws IllegalArgumentException before publishing anything when the intent has no tag, so
     * READ_NFC_TAG means a tag was found.
     */
    private NFCIntentParser getIntentParser() {
        NFCIntentParser parser = new NFCIntentParser(intent);
        Tag tag = parser.getTag();
        if(tag == null) {
            Log.wtf(TAG, "Intent has a nfc tag null. Intent = "+intent);
            throw new IllegalArgumentException("NFC tag is null. Retry nfc tap ?");
        }
        eventStream$.onNext(new Event<>(EventType.READ_NFC_TAG));
        return parser;
    }

    /**
     * Do switching to the alternative protocol
     */
    private void doSwitchToAlternativeProtocol(GartaRiaDevice iTap, ProtocolFactory protocolFactory) throws Exception {

        // WIFI validation runs outside the try below, so its CannotSwitchProtocolException is
        // thrown even when falling back to NFC is enabled.
        if(protocolFactory instanceof WIFIProtocolFactory) {
            validateWifiProtocolFactory((WIFIProtocolFactory) protocolFactory);
        }

        try {
            changeProtocol(iTap, protocolFactory.getType());
            eventStream$.onNext(new Event<Object, EventType>(EventType.SWITCH_TO_PREFERED_PROTOCOL_SUCCESS, protocolFactory.getType()));
        } catch (Exception ex) {
            // Without the fallback flag, the failure is wrapped and thrown. With it, an ERROR
            // event carrying the exception is published and the device reconnects over NFC, whose
            // own failures propagate.
            if (!switchBackToNFCProtocolOnError) {
                throw new NFCIntentDeviceFactory.CannotSwitchProtocolException(protocolFactory, ex);
            }
            eventStream$.onNext(new Event<Object, EventType>(EventType.SWITCH_TO_PREFERED_PROTOCOL_ERROR, ex));
            // Cancel switching: use NFC Protocol
            Log.e(TAG, "Cancel changing protocol due to error: " + ex.getMessage());
            iTap.useComProtocol(HostProtocol.NFC);
            iTap.connect();
        }

    }

    private void validateWifiProtocolFactory(WIFIProtocolFactory protocolFactory) throws NFCIntentDeviceFactory.CannotSwitchProtocolException {
        // Validate IP
        String hostnameOnDevice = protocolFactory.getDeviceIp();
        if (hostnameOnDevice == null || hostnameOnDevice.isEmpty() || hostnameOnDevice.equals("0.0.0.0")) {
            throw new CannotSwitchProtocolException(protocolFactory.getType(), new InvalidWifiConfigurationException("This tap does not have an IP. It's probably due to an invalid configuration wifi configuration."));
        }
        try {
            // The resolved address is discarded; the call only checks that the hostname is valid.
            InetAddress.getByName(hostnameOnDevice);
        } catch (UnknownHostException e) {
            Log.e(TAG, "Hostname read on device is not valid");
            InvalidWifiConfigurationException cause = new InvalidWifiConfigurationException("Tap device has not a valid IP \"" + hostnameOnDevice + "\"");
            throw new NFCIntentDeviceFactory.CannotSwitchProtocolException(protocolFactory.getType(), cause);
        } catch (NetworkOnMainThreadException ex) {
            Log.e(TAG, "Cannot read hostname on main thread", ex);
            throw new NFCIntentDeviceFactory.CannotSwitchProtocolException(protocolFactory.getType(), new Exception(ex));
        }
    }

    @SuppressWarnings("unchecked")
    private ProtocolFactory getInitialProtocolFactory(Tag tag) {
        // A custom builder takes priority; otherwise the tag goes to a plain NFCProtocolFactory.
        if (initialProtocolFactoryBuilder != null)
            return initialProtocolFactoryBuilder.apply(tag);
        return new NFCProtocolFactory(tag);
    }

    /**
     * Builds the factory for the advertised mode without connecting it. For WIFI it first asks the
     * device for its key and hostname over the device's current connection.
     */
    @SuppressWarnings("unchecked")
    private ProtocolFactory getAlternativeProtocolFactory(NFCIntentParser parser, GartaRiaDevice tap, HostProtocol alternativeConnectionMode) throws Exception {

        ProtocolFactory nextFactoryProtocol = null;
        switch (alternativeConnectionMode) {
            case BLE: {
                String macAddress = parser.getMacAddress();

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // A missing or disabled adapter only logs a warning; the BLE factory is still
                // built from the MAC address read from the tag.
                if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                    Log.w(TAG, "Found bluetooth capability on the gartaria device but bluetooth is not enable on the smartphone");
                }
                nextFactoryProtocol = new BLEProtocolFactory(macAddress);
                break;
            }
            case WIFI: {
                Log.d(TAG, "Trying to add wifi connection mode");

                String SSID = parser.getSSID();
                String password =  null;
                TapResponse<String> passwordResponse = tap.service.wifi.getKey().execute();
                // UNAUTHORIZED, NOT_IMPLEMENTED and SERVICE_UNAVAILABLE are logged and leave the
                // password null. Any other failure code is handed to successful() instead, and the
                // password still stays null if that call returns.
                if(!passwordResponse.isSuccessful()) {
                    int codeRet = passwordResponse.getStatusInt();
                    if(codeRet == ResultCode.UNAUTHORIZED || codeRet == ResultCode.NOT_IMPLEMENTED || codeRet == ResultCode.SERVICE_UNAVAILABLE) {
                        Log.w(TAG, "Cannot read wep key (code="+codeRet+")");
                    } else {
                        passwordResponse.successful();
                    }
                } else {
                    password = passwordResponse.body();
                }

                String hostnameOnDevice = tap.service.wifi.getHostname().get();

                // The security type is always "WPA" here; the SSID comes from the tag and the
                // hostname from the device.
                WifiConfiguration wifiConfig = WIFIProtocol.createConfiguration(SSID, "WPA", password);
                nextFactoryProtocol = new WIFIProtocolFactory(wifiConfig, hostnameOnDevice);
                break;
            }
        }
        return nextFactoryProtocol;
    }

    /**
     * START_SWITCH_TO_PREFERED_PROTOCOl is published before the protocol is selected, so
     * subscribers see the attempt even when connect throws.
     */
    private void changeProtocol(GartaRiaDevice tap, HostProtocol protocol) throws Exception {
        Log.i(TAG, "tryChangingProtocol to " + protocol);
        eventStream$.onNext(new Event<>(EventType.START_SWITCH_TO_PREFERED_PROTOCOl, protocol));
        tap.useComProtocol(protocol);
        tap.connect();
    }

    @Override
    public Observable<Event<Object, EventType>> getEventStreams() {
        return eventStream$;
    }

    /**
     * Non-static inner class, so it is created only with an enclosing factory instance. It serves
     * as the cause of CannotSwitchProtocolException when the device hostname is unusable.
     */
    public class InvalidWifiConfigurationException extends Exception {
        public InvalidWifiConfigurationException(String message) {
            super(message);
        }
    }

    /**
     * Carries the protocol that could not be used, and copies its message from the cause.
     */
    public class CannotSwitchProtocolException extends Exception {

        private final HostProtocol type;

        public CannotSwitchProtocolException(ProtocolFactory protocolFactory, Exception cause) {
            this(protocolFactory.getType(), cause);
        }

        public CannotSwitchProtocolException(HostProtocol type, Exception cause) {
            super(cause.getMessage(), cause);
            this.type = type;
        }

        public HostProtocol getProtocolType() {
            return this.type;
        }
    }
}
