package com.lorlator.util.cache;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Future;

/**
 * Keeps the futures of pending cache work; the cleanup executor (CleanupExecutor) drops the done ones.
 */
public class FutureStore {

    /**
     * A concurrent queue, so futures can be added while the cleanup removes done ones, without
     * locking.
     */
    private final Collection<Future<?>> futures = new ConcurrentLinkedQueue<>();

    static Collection<Future<?>> getFutures(FutureStore store) {
        return store.futures;
    }
}
