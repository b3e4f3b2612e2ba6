package com.gartaria.android.device.scanner.impl.protocol;

import com.gartaria.android.communication.client.impl.protocol.ProtocolFactory;
import com.gartaria.android.device.api.device.scanner.IDeviceScanner;
import com.gartaria.android.device.api.device.scanner.IOnDeviceDiscovered;

/**
 * A device scanner for custom service. Only throw ScanResult to the callbacks.
 */
public class ServiceScanner implements IDeviceScanner<ServiceScanner.ScanResult> {

    /**
     * Stays null until a callback is set; results are then dropped silently.
     */
    private IOnDeviceDiscovered<ScanResult> callback;
    /**
     * Set by start and cleared by stop: results are forwarded only while the scanner is started.
     */
    private volatile boolean isStarted;

    public interface ScanResult {
        /**
         * Builds a fixed result with icon 0; the factory may be null, as the two-argument overload
         * passes.
         */
        static ScanResult MOCK(String title, String subtitle, ProtocolFactory factory) {
            return new ScanResult() {
                @Override
                public ProtocolFactory<?> getProtcolFactory() {
                    return factory;
                }

                @Override
                public int getIcon() {
                    return 0;
                }

                @Override
                public String getTitle() {
                    return title;
                }

                @Override
                public String getSubTitle() {
                    return subtitle;
                }
            };
        }

        static ScanResult MOCK(String title, String subtitle) {
            return MOCK(title, subtitle, null);
        }

        int getIcon();

        ProtocolFactory<?> getProtcolFactory();

        String getTitle();

        String getSubTitle();
    }


    @Override
    public void setOnDeviceDiscoveredCallback(IOnDeviceDiscovered<ScanResult> onDeviceDiscovered) {
        callback = onDeviceDiscovered;
    }

    @Override
    public void start() {
        this.isStarted = true;
    }

    @Override
    public void stop() {
        this.isStarted = false;
    }

    /**
     * Delivers the result on the caller's thread, while the scanner is started.
     */
    public void notifyResult(ScanResult result) {
        if (isStarted && callback != null) {
            callback.onDeviceDiscovered(result);
        }
    }
}
