package com.gartaria.android.core.util;

import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Polling waits that sleep DEFAULT_ACTIVE_WAIT_DELAY ms per round until a condition holds or the
 * timeout sum is reached.
 */
public class SynchronizeHelper {
    /**
     * Default delay between two variable status check
     */
    public static long DEFAULT_ACTIVE_WAIT_DELAY = 50;

    /**
     * @param variable       Reference to check, set by another thread
     * @param timeout_millis Timer
     * @throws InterruptedException on interupt exception sleep thread
     * @throws TimeoutException     on timeout exceed
     */
    public static void waitForNotNull(AtomicReference<?> variable, long timeout_millis) throws InterruptedException, TimeoutException {
        long count = 0;
        while (variable.get() == null && count < timeout_millis) {
            long delay = DEFAULT_ACTIVE_WAIT_DELAY;
            Thread.sleep(delay);
            // The timeout counts sleep time only; with a 50 ms delay and 120 ms timeout it sleeps
            // 3 times (150 ms).
            count += delay;
        }
        if (variable.get() == null) throw new TimeoutException("Timeout waiting for variable initialization");
    }

    public interface Condition {
        public boolean isFullfilled();
    }

    /**
     * @param condition      Variable to check
     * @param timeout_millis Timer
     * @throws InterruptedException on interupt exception sleep thread
     * @throws TimeoutException     on timeout exceed
     */
    public static void waitWhile(Condition condition, long timeout_millis) throws InterruptedException, TimeoutException {
        long count = 0;
        while (!condition.isFullfilled() && count < timeout_millis) {
            long delay = DEFAULT_ACTIVE_WAIT_DELAY;
            Thread.sleep(delay);
            count += delay;
        }
        if (!condition.isFullfilled()) throw new TimeoutException("Timeout waiting for variable initialization");
    }
}
