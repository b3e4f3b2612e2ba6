package com.gartaria.android.core.util;

import java.util.concurrent.TimeoutException;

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
     * @param variable       Variable to check
     * @param timeout_millis Timer
     * @throws InterruptedException on interupt exception sleep thread
     * @throws TimeoutException     on timeout exceed
     */
    public static void waitForNotNull(Object variable, long timeout_millis) throws InterruptedException, TimeoutException {
        long count = 0;
        // The reference is a local copy, so a null argument stays null and this waits the full
        // timeout before throwing.
        while (variable == null && count < timeout_millis) {
            long delay = DEFAULT_ACTIVE_WAIT_DELAY;
            Thread.sleep(delay);
            // The timeout counts sleep time only; with a 50 ms delay and 120 ms timeout it sleeps
            // 3 times (150 ms).
            count += delay;
        }
        if (variable == null) throw new TimeoutException("Timeout waiting for variable initialization");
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
        // Checks the counter, not the condition, so a condition met just as the count reaches the
        // timeout still throws.
        if (count >= timeout_millis) throw new TimeoutException("Timeout waiting for variable initialization");
    }
}
