/*
 * Polls a Callable on a fixed interval and publishes changed results through a BehaviorSubject,
 * while pull failures go to a separate events subject. start builds the tick task, the subjects
 * and the interval only when each is missing, so a second start reuses the first call's options
 * and period. pause disposes only the subscription, letting start resume with the same subjects.
 * stop also drops the task and interval and completes both subjects. prevValue holds the last
 * reading that passed the change check, so an equal reading on the next tick is skipped.
 */
package com.gartaria.android.device.device.impl.monitor;

import com.gartaria.android.device.device.api.monitor.MonitorEngine;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class GenericMonitorEngine<DataType> implements MonitorEngine<DataType> {

    private final Callable<DataType> puller;
    private Runnable runnable;
    private Disposable itervalSubscription;
    private Flowable<Long> interval;
    private BehaviorSubject<DataType> values;
    private BehaviorSubject<Object> events;
    private Options defaultOptions;
    private DataType prevValue;

    public GenericMonitorEngine(Callable<DataType> puller) {
        this.puller = puller;
        // Options used when start() is called without arguments.
        this.defaultOptions = new Options(1000L, false);
    }

    /**
     * Only affects start() calls that still have to build the task and interval; a running engine
     * keeps what it already built.
     */
    public GenericMonitorEngine<DataType> setDefaultOptions(Options defaultOptions) {
        this.defaultOptions = defaultOptions;
        return this;
    }

    @Override
    public Observable<DataType> start() {
        return this.start(defaultOptions);
    }

    @Override
    public Observable<DataType> start(Options options) {
        // The lambda captures options, so a later start(options) with different options is ignored
        // until stop clears runnable.
        if (this.runnable == null) {
            this.runnable = () -> {
                try {
                    DataType data = this.puller.call();
                    // A null after a non-null value counts as a change, kept but not emitted (a
                    // subject takes no null); repeated nulls do not. forceChange emits on every tick.
                    if (
                            options.isForceChange()
                            || (this.prevValue == null && data != null)
                            || (this.prevValue != null && !this.prevValue.equals(data))
                    ) {
                        this.notifyValueChange(data);
                        this.prevValue = data;
                    }
                } catch (Throwable e) {
                    this.notifyPullingError(e);
                }
            };
        }
        if (this.values == null) {
            this.values = BehaviorSubject.create();
        }
        if (this.events == null) {
            this.events = BehaviorSubject.create();
        }
        if (this.interval == null) {
            long period = options.getPeriod();
            // The period is read once; Flowable.interval first ticks after one period, so a period
            // of 500 gives pulls at about 500, 1000 and 1500 ms, with no pull at time zero.
            this.interval = Flowable.interval(period, TimeUnit.MILLISECONDS);
        }
        if (this.itervalSubscription == null) {
            // The subscription is stored so that pause can dispose it and this null check lets
            // start subscribe again afterwards.
            this.itervalSubscription = this.interval
                    .subscribeOn(Schedulers.io()).subscribe(tick -> runnable.run());
        }
        // A BehaviorSubject replays its latest value, so a subscriber joining late first receives
        // the most recent reading.
        return this.values();
    }

    @Override
    public void stop() {
        this.pause();
        // Clearing the task lets the next start build a new one from the options it is given.
        this.runnable = null;
        if (this.interval != null) {
            this.interval = null;
        }
        if (this.values != null) {
            // Existing subscribers receive onComplete; the field is then cleared so a later
            // values() or start creates a fresh subject.
            this.values.onComplete();
            this.values = null;
        }
        if (this.events != null) {
            this.events.onComplete();
            this.events = null;
        }
    }

    @Override
    public void pause() {
        if (this.itervalSubscription != null) {
            // Only the ticking stops; the subjects and prevValue stay, so a later start resumes
            // publishing to the same subscribers.
            this.itervalSubscription.dispose();
            this.itervalSubscription = null;
        }
    }

    @Override
    public Observable<DataType> values() {
        // Created lazily so callers can subscribe before start, and start then reuses this same
        // subject.
        if (this.values == null) {
            this.values = BehaviorSubject.create();
        }
        return this.values;
    }

    @Override
    public Observable<Object> events() {
        if (this.events == null) {
            this.events = BehaviorSubject.create();
        }
        return this.events;
    }

    /**
     * Values produced after stop are dropped because the subject is null, and null values because
     * a subject rejects them.
     */
    private void notifyValueChange(DataType data) {
        if (this.values == null || data == null) {
            return;
        }
        this.values.onNext(data);
    }

    /**
     * Errors are sent as onNext items rather than onError, so the events stream stays open after a
     * failed pull; after stop they are dropped.
     */
    private void notifyPullingError(Throwable e) {
        if (this.events == null) {
            return;
        }
        this.events.onNext(e);
    }
}
