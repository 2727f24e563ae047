package com.lorlator.core.leader;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This wraps a latch so callers can wait on it or read its count but cannot count it down.
 */
public class CountDownWaiter {

    private final CountDownLatch latch;

    CountDownWaiter(CountDownLatch latch) {
        this.latch = latch;
    }

    /**
     * Causes the execution thread to wait for the latch object to reach a 0 countdown.
     *
     * @see CountDownLatch#await(long, TimeUnit)
     */
    public boolean await(long timeout, TimeUnit unit) throws InterruptedException {
        return latch.await(timeout, unit);
    }

    /**
     *
     * @return the number of remaining countdowns for the latch
     */
    public long getCount() {
        return latch.getCount();
    }
}
