/*
 * Checks the OAsync helpers. `run` emits the values pushed on its emitter and then the returned
 * value, emits nothing more for null, and passes a thrown exception to onError.
 * `createAsyncObservable` produces off the main thread and delivers on it. `runAsync*` calls start
 * without a subscriber, log failures under the "runAsync" tag, and hand the one run's results to
 * later subscribers. Deliveries posted to the main looper run only when the test idles it, which
 * is what `idleUntil` does.
 */
package com.gartaria.android.device.util

import android.os.Looper
import io.reactivex.Emitter
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class OAsyncTest {

    /** Runs the main looper until the condition holds: the async paths deliver on the main thread. */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // The loop stops early once the condition holds; after 5 s the final assert reports the
        // failure.
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }

    @Test
    fun runEmitsEventsThenTheResultOrTheError() {
        // The emitter values 1 and 2 come before the returned 3, giving [1, 2, 3].
        val values = OAsync.run<Int> { emitter -> emitter.onNext(1); emitter.onNext(2); 3 }.toList().blockingGet()
        assertEquals(listOf(1, 2, 3), values)
        // A null result completes the stream with no value.
        assertEquals(listOf<Int>(), OAsync.run<Int> { null }.toList().blockingGet())

        val errors = mutableListOf<Throwable>()
        // The errors are read right after subscribe, so `run` must report the failure
        // synchronously during subscription.
        OAsync.run<Int> { throw IllegalStateException("boom") }.subscribe({}, { errors.add(it) })
        assertEquals("boom", errors.single().message)
    }

    @Test
    fun asyncObservableWorksOffTheMainThreadAndDeliversOnIt() {
        var producerThread: Thread? = null
        val received = mutableListOf<Pair<String, Boolean>>()
        var completed = false
        OAsync.createAsyncObservable<String> { producerThread = Thread.currentThread(); "done" }
            .subscribe({ received.add(it to (Looper.myLooper() == Looper.getMainLooper())) }, {}, { completed = true })
        idleUntil { completed }
        assertEquals(listOf("done" to true), received)
        assertTrue(producerThread != Looper.getMainLooper().thread)
    }

    @Test
    fun runAsyncCallsStartAtOnceAndLogTheirErrors() {
        val runs = AtomicInteger()
        // Never subscribed before the wait below, yet its run must still count up to 1.
        val catchAll = OAsync.runAsyncCatchAll<Int> { runs.incrementAndGet() }
        OAsync.runAsyncCall(object : CallableWithEmitter<Int> {
            override fun call(emitter: Emitter<Int>?): Int = throw IllegalStateException("call failed")
        })
        // A failing call does not throw here: its exception message is expected as a log entry
        // under "runAsync".
        idleUntil { runs.get() == 1 && ShadowLog.getLogsForTag("runAsync").any { it.msg == "call failed" } }

        val call = OAsync.runAsyncCall(object : CallableWithEmitter<Int> {
            // Emits 1, then returns the counter, which is 2 after the catch-all run.
            override fun call(emitter: Emitter<Int>?): Int { emitter!!.onNext(1); return runs.incrementAndGet() }
        })
        idleUntil { runs.get() == 2 }
        // A caller who subscribes later gets the results of that one run; nothing runs again
        val results = mutableListOf<List<Int>>()
        catchAll.toList().subscribe { list -> results.add(list) }
        call.toList().subscribe { list -> results.add(list) }
        idleUntil { results.size == 2 }
        // The catch-all ran once and returned 1; the call emitted 1 and then returned 2.
        assertEquals(listOf(listOf(1), listOf(1, 2)), results)
    }
}
