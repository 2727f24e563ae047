/*
 * Callers submit callables under a name and scope, then look up work by that same pair: getResults
 * merges the output of every uncancelled future for the key, getCount reads progress from the
 * CountingTask tied to the key's current future, and cancel stops that current future. removeDone
 * drops finished futures, so later lookups see only newer work. Module timestamps live in a
 * separate map, where the first recorded time stays until it is removed. reset shuts the pool down
 * and clears the singleton, so the next getInstance builds a fresh one.
 */
package com.lorlator.util.cache;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import com.lorlator.appl.ac.CountingTask;
import org.apache.commons.lang3.StringUtils;

// Singleton that runs tasks on a fixed thread pool and keeps their futures per key.
public class ResultCache {

    // keys = resource name and scope, values = list of futures submitted for that key
    final ConcurrentMap<CacheKey, List<Future<List<? extends CacheResult>>>> futuresByKey =
            new ConcurrentHashMap<>();
    /**
     * Keyed by module name; each entry holds the first time recorded for that module.
     */
    final ConcurrentMap<String, Timestamp> timestamps =
            new ConcurrentHashMap<>();
    final ExecutorService executor = Executors.newFixedThreadPool(10);
    /**
     * Lets getCount find the CountingTask behind a future; entries are added only when submit's
     * flag is set and the callable really is a CountingTask.
     */
    final ConcurrentMap<Future<List<? extends CacheResult>>, CountingTask> countingTasks =
            new ConcurrentHashMap<>();
    private static ResultCache instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ResultCache getInstance() {
        if (instance == null) {
            instance = new ResultCache();
        }
        return instance;
    }

    private ResultCache() {
    }

    public CacheKey submit(String name, CacheScope scope, Callable<List<? extends CacheResult>> callable,
                           boolean countingTask) throws Exception {
        CacheKey key = new CacheKey(name, scope);
        // putIfAbsent keeps an existing list, so futures from earlier submissions under the same
        // key are retained.
        futuresByKey.putIfAbsent(key, new ArrayList<>());
        // The task may already be running or finished by the time its future is added to the list.
        Future<List<? extends CacheResult>> future = executor.submit(callable);
        futuresByKey.get(key).add(future);
        // Both the flag and the type check must hold; the instanceof test guards the cast below.
        if (!countingTask || !(callable instanceof CountingTask)) {
            return key;
        }
        countingTasks.put(future, (CountingTask) callable);
        return key;
    }

    public boolean cancel(String name, CacheScope scope, boolean forgetProgress) {
        Future<List<? extends CacheResult>> future = latestFuture(new CacheKey(name, scope));
        boolean cancelled = false;
        if (future != null) {
            // The flag is passed as mayInterruptIfRunning, so true interrupts a running task; a
            // future that is already done cannot be cancelled and returns false.
            cancelled = future.cancel(forgetProgress);
            if (cancelled) {
                countingTasks.remove(future);
            }
        }
        return cancelled;
    }

    // first unfinished future for the key, else the last one submitted
    private Future<List<? extends CacheResult>> latestFuture(CacheKey key) {
        List<Future<List<? extends CacheResult>>> futuresList
                = futuresByKey.get(key);
        if (futuresList != null) {
            for (Future<List<? extends CacheResult>> future : futuresList) {
                if (!future.isDone()) {
                    return future;
                }
            }
            // For futures [done A, running B, queued C] the loop returns B; if A and B are both
            // done, this returns B, the most recent one.
            int numFutures = futuresList.size();
            if (numFutures > 0) {
                return futuresList.get(numFutures - 1);
            }
        }
        return null;
    }

    public int getCount(String name, CacheScope scope) {
        Future<List<? extends CacheResult>> future =
                latestFuture(new CacheKey(name, scope));
        // A cancelled future gives 0 without a map lookup, because cancel has already removed its
        // counting entry.
        return future == null || future.isCancelled() ? 0 : countingTasks.get(future).getCount();
    }

    // returns the results of resultCache.submit(), or null
    public List<? extends CacheResult> getResults(String name, CacheScope scope)
        throws ExecutionException, InterruptedException, CancellationException,
        TimeoutException, ConcurrentModificationException {

        CacheKey key = new CacheKey(name, scope);
        List<Future<List<? extends CacheResult>>> futuresList
            = futuresByKey.get(key);
        // Null means nothing was ever submitted or everything was pruned, while an empty list
        // means every future was cancelled.
        if (futuresList == null || futuresList.isEmpty()) {
            return null;
        } else {
            List<CacheResult> results = new ArrayList<>();
            for (Future<List<? extends CacheResult>> future : futuresList) {
                if (!future.isCancelled()) {
                    // A zero timeout never waits: a future that is still running throws
                    // TimeoutException and a failed task throws ExecutionException, so the caller
                    // gets all results or an exception. For example, two finished futures with 2
                    // and 3 results give a list of 5.
                    results.addAll(future.get(0, TimeUnit.MILLISECONDS));
                }
            }
            return results;
        }
    }

    public void recordTimestamp(String moduleName) {
        // Blank names are ignored, and an existing timestamp is never overwritten.
        if (!StringUtils.isBlank(moduleName)
            && timestamps.get(moduleName) == null) {
            timestamps.put(moduleName, new Timestamp(System.currentTimeMillis()));
        }
    }

    public synchronized Timestamp removeTimestamp(String moduleName) {
        Timestamp popped = timestamps.get(moduleName);
        if (popped != null) {
            timestamps.remove(moduleName);
        }
        return popped;
    }

    public void reset() {
        // shutdownNow interrupts running tasks, and after it the pool rejects new submissions;
        // clearing the instance stops getInstance from returning this dead cache.
        executor.shutdownNow();
        futuresByKey.clear();
        timestamps.clear();
        countingTasks.clear();
        instance = null;
    }

    public void removeDone(String name, CacheScope scope) {
        CacheKey key = new CacheKey(name, scope);
        // Done futures are collected first and then removed with removeAll, because removing them
        // from an ArrayList while iterating over it throws ConcurrentModificationException.
        List<Future<List<? extends CacheResult>>> toRemove = new ArrayList<>();
        if (futuresByKey.get(key) != null) {
            for (var future: futuresByKey.get(key)) {
                if (future.isDone()) {
                    toRemove.add(future);
                }
            }
            futuresByKey.get(key).removeAll(toRemove);
        }
    }
}
