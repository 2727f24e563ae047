package com.lorlator.util.cache.factory;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;

/**
 * Keeps the futures of the tasks handed to a pool until they are done.
 */
class FutureTracker {
    /**
     * A concurrent queue, so threads can add futures and remove done ones without locking.
     */
    private final Collection<Future<?>> futures = new ConcurrentLinkedQueue<>();

    static Collection<Future<?>> futuresOf(FutureTracker tracker) {
        return tracker.futures;
    }
}
