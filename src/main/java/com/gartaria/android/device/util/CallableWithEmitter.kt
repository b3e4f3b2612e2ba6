package com.gartaria.android.device.util

import io.reactivex.Emitter

/**
 * Represents a task which returns a result and can emit multiple events
 */
interface CallableWithEmitter<T> {
    /**
     * Computes a result, or throws an exception if unable to do so.
     * @param emitter used to emit any enumerator objects. Can be null
     * @return computed result
     * @throws Throwable if unable to compute a result
     */
    @Throws(Throwable::class)
    fun call(emitter: Emitter<T>?): T
}
