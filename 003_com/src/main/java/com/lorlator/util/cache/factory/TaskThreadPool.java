/*
 * Runs submitted tasks one at a time on a single worker thread. After each task it prunes every
 * finished future from the tracker it was built with, so that collection keeps only pending work.
 */
package com.lorlator.util.cache.factory;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Single-threaded pool that drops finished futures from its tracker after each task.
 */
class TaskThreadPool extends ThreadPoolExecutor {
    private static final String threadNameFormat = "".intern();
    final FutureTracker tracker;

    TaskThreadPool(FutureTracker tracker) {
        // With no core threads and an unbounded queue, the executor starts one thread when work
        // arrives and never a second; the zero keep-alive lets that thread end once the queue is
        // empty.
        super(0,
                1,
                0,
                TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactoryBuilder().setNameFormat(threadNameFormat).build());
        this.tracker = tracker;
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        super.afterExecute(r, t);
        // Runs on the worker thread after every task, whether it finished normally or threw.
        FutureTracker.futuresOf(tracker).removeIf(Future::isDone);
    }
}
