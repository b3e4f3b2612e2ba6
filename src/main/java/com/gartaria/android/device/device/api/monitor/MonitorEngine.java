/*
 * Declares a monitor that emits values of one data type as RxJava Observables, with a separate
 * event stream and pause and stop controls. Options carries the polling period in milliseconds and
 * a forceChange flag.
 */
package com.gartaria.android.device.device.api.monitor;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public interface MonitorEngine<DataType> {

    class Options {

        long period;
        boolean forceChange;

        public Options(long periodInMilliseconds, boolean forceChange) {
            this.period = periodInMilliseconds;
            this.forceChange = forceChange;
        }

        /**
         * Converts to milliseconds before storing, e.g. setPeriod(2, TimeUnit.SECONDS) stores
         * 2000.
         */
        public void setPeriod(long period, TimeUnit timeUnit) {
            this.period = timeUnit.toMillis(period);
        }

        public void setForceChange(boolean forceChange) {
            this.forceChange = forceChange;
        }

        public long getPeriod() {
            return this.period;
        }

        public boolean isForceChange() {
            return forceChange;
        }
    }

    Observable<DataType> start();

    Observable<DataType> start(final Options options);

    Observable<DataType> values();

    Observable<Object> events();

    void pause();

    void stop();
}
