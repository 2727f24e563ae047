/*
 * Runs tasks one at a time for a FutureStore owner, and after each task removes the finished
 * futures from the collection that FutureStore.getFutures returns for that owner.
 */
package com.lorlator.util.cache;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class CleanupExecutor extends ThreadPoolExecutor {

    /**
     * Store whose future collection is pruned after every task run by this executor.
     */
    final FutureStore owner;
    private static final String THREAD_NAME_FORMAT;

    static {
        // Runs once at class load, so every executor built from this class shares one interned
        // name format.
        char[] chars = ""
                .toCharArray();
        // each character is xor-ed with a fixed key and a mask that repeats every 7 characters
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 171;
                    break;
                case 1:
                    mask = 82;
                    break;
                case 2:
                    mask = 44;
                    break;
                case 3:
                    mask = 220;
                    break;
                case 4:
                    mask = 16;
                    break;
                case 5:
                    mask = 17;
                    break;
                default:
                    mask = 86;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (114 ^ mask));
        }
        THREAD_NAME_FORMAT = new String(chars).intern();
    }

    CleanupExecutor(FutureStore owner) {
        // With no core threads and an unbounded queue, the pool starts a single worker only when
        // none is running and queues everything else, so tasks run serially; the zero keep-alive
        // lets that worker exit as soon as the queue is empty.
        super(0, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<>(), new ThreadFactoryBuilder()
                        .setNameFormat(THREAD_NAME_FORMAT)
                        .build());
        this.owner = owner;
    }

    @Override
    protected void afterExecute(Runnable runnable, Throwable throwable) {
        super.afterExecute(runnable, throwable);
        // A task given to submit has its future completed inside run, so it is already done here
        // and is pruned together with any others that have finished.
        FutureStore.getFutures(owner).removeIf(Future::isDone);
    }
}
