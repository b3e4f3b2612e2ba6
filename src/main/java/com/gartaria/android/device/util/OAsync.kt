/*
 * Wraps work in RxJava observables. run emits whatever the producer emits, then its non-null
 * result, then completes; a throw becomes onError instead. The async variants run the work on the
 * io scheduler and deliver events on the Android main thread. The cached variants also start the
 * work at once and log failures.
 */
package com.gartaria.android.device.util

import android.util.Log
import io.reactivex.Emitter
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class OAsync {

    companion object {

        @JvmStatic
        fun <T> run(producer: (Emitter<T>) -> T?): Observable<T> {
            return BehaviorSubject.create(ObservableOnSubscribe<T> { emitter ->
                try {
                    // The producer may call onNext on the emitter itself before returning, so
                    // results can arrive as several events.
                    val result = producer(emitter)
                    // A null result adds no final event, but the stream still completes.
                    result?.let {
                        emitter.onNext(it)
                    }
                    emitter.onComplete()
                } catch (e: Throwable) {
                    // Any Throwable is caught, including Errors, so a failure always reaches
                    // subscribers as onError rather than propagating.
                    emitter.onError(e)

                }
            })
        }

        @JvmStatic
        fun <T> createAsyncObservable(producer: (Emitter<T>) -> T?): Observable<T> {
            // subscribeOn moves the producer onto the io pool, and observeOn moves delivery of
            // every event to the main thread.
            return OAsync.run(producer).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }

        @JvmStatic
        fun <T> runAsyncCatchAll(producer: (Emitter<T>) -> T?): Observable<T> {
            val observable = createAsyncObservable(producer).cache()
            // This internal subscription starts the work at once and logs failures. A caller who
            // subscribes to the returned observable gets the same run's events, replayed.
            observable.subscribe({}, {
                Log.w("runAsync", it.message, it)
            })
            return observable
        }

        @JvmStatic
        fun <T> run(callable: CallableWithEmitter<T>): Observable<T> {
            // Adapts the callable to the lambda form; the emitter passed here is never null.
            return run { emitter ->
                callable.call(emitter)
            }
        }

        @JvmStatic
        fun <T> runAsyncCall(fct: CallableWithEmitter<T>): Observable<T> {
            // Builds the same io and main-thread chain as createAsyncObservable, but from a
            // CallableWithEmitter.
            val observable = run(fct)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .cache()
            // Same as runAsyncCatchAll: this subscription runs the call once, and each further
            // subscription gets that run's events.
            observable.subscribe({}, {
                Log.w("runAsync", it.message, it)
            })
            return observable
        }
    }

}
