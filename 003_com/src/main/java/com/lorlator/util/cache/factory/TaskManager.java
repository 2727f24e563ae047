/*
 * Keeps one process-wide manager that submits result-producing callables to a pool and files each
 * future under a TaskKey built from caller id and scope. Later calls to cancel, getProgress,
 * getResults and removeDone with the same pair find those futures. Callables that report progress
 * are remembered per future for getProgress. When JdbcExecutor.viewContexts() returns non-null,
 * every per-key scan stops after the first future. A separate map holds a caller's first start
 * time until takeTimestamp hands it out once, and shutdown stops the pool and empties all state.
 */
package com.lorlator.util.cache.factory;

import com.lorlator.appl.aa.ProgressCallable;
import com.lorlator.view.ViewContext;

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

import org.apache.commons.lang3.StringUtils;

/**
 * Runs callables on a shared pool and tracks their futures per caller and scope.
 */
public class TaskManager {
    /**
     * Futures per caller and scope, in submission order; removeDone trims these lists and shutdown
     * clears the map.
     */
    final ConcurrentMap<TaskKey, List<Future<List<? extends ResultItem>>>> futuresByKey = new ConcurrentHashMap<>();
    /**
     * Holds only futures whose callable was a ProgressCallable submitted with trackProgress; a
     * successful cancel removes the entry.
     */
    final ConcurrentMap<Future<List<? extends ResultItem>>, ProgressCallable> progressByFuture = new ConcurrentHashMap<>();
    /**
     * First start time per caller id, set by recordStart and consumed by takeTimestamp.
     */
    final ConcurrentMap<String, Timestamp> lastStarted = new ConcurrentHashMap<>();
    final ExecutorService executor;
    private static TaskManager instance;

    private TaskManager() {
        // Ten worker threads; further submissions wait in the pool's queue.
        executor = Executors.newFixedThreadPool(10);
    }

    /**
     * Synchronized so concurrent first calls build a single manager; after shutdown the next call
     * builds a new one with a fresh pool.
     */
    public synchronized static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    public TaskKey submit(String callerId, TaskScope scope, Callable<List<? extends ResultItem>> callable, boolean trackProgress) throws Exception {
        TaskKey taskKey = new TaskKey(callerId, scope);
        // Makes sure the key's list exists before the future is added; an existing list is kept,
        // so repeated submits append to it.
        futuresByKey.putIfAbsent(taskKey, new ArrayList<>());
        Future<List<? extends ResultItem>> future = executor.submit(callable);
        futuresByKey.get(taskKey).add(future);
        // Progress is kept only when it was asked for and the callable can report it.
        if (trackProgress && callable instanceof ProgressCallable) {
            progressByFuture.put(future, (ProgressCallable)callable);
        }
        return taskKey;
    }

    public boolean cancel(String callerId, TaskScope scope, boolean mayInterrupt) {
        TaskKey taskKey = new TaskKey(callerId, scope);
        Future<List<? extends ResultItem>> future = latestFuture(taskKey);
        if (future != null) {
            boolean wasCancelled = future.cancel(mayInterrupt);
            if (wasCancelled) {
                progressByFuture.remove(future);
            }
            return wasCancelled;
        }
        return false;
    }

    /**
     * Picks the future that cancel and getProgress act on: the first unfinished one in submission
     * order, or the last one if all are done. With view contexts only the first future is checked.
     * For example, with [done A, running B, running C] it returns B without contexts but C with
     * them.
     */
    private Future<List<? extends ResultItem>> latestFuture(TaskKey taskKey) {
        ViewContext[] contexts = JdbcExecutor.viewContexts();
        List<Future<List<? extends ResultItem>>> futures = futuresByKey.get(taskKey);
        if (futures != null) {
            for (Future<List<? extends ResultItem>> list : futures) {
                if (!list.isDone()) {
                    return list;
                }
                if (contexts != null) {
                    break;
                }
            }
            int size = futures.size();
            // An empty list gives null, as does a key with no list.
            return size > 0 ? futures.get(size - 1) : null;
        } else {
            return null;
        }
    }

    /**
     * Returns 0 when no future is found or the chosen future was cancelled.
     */
    public int getProgress(String callerId, TaskScope scope) {
        TaskKey taskKey = new TaskKey(callerId, scope);
        Future<List<? extends ResultItem>> future = latestFuture(taskKey);
        if (future == null || future.isCancelled()) {
            return 0;
        }
        return progressByFuture.get(future).progress();
    }

    /**
     * Collects the results of each non-cancelled future for the key, in submission order; with
     * view contexts only the first future counts. Returns null when the key has no futures.
     */
    public List<? extends ResultItem> getResults(String callerId, TaskScope scope)
            throws ExecutionException, InterruptedException, CancellationException, TimeoutException, ConcurrentModificationException {

        TaskKey taskKey = new TaskKey(callerId, scope);
        ViewContext[] contexts = JdbcExecutor.viewContexts();
        List<Future<List<? extends ResultItem>>> resultList = futuresByKey.get(taskKey);
        if (resultList != null && !resultList.isEmpty()) {
            List<ResultItem> results = new ArrayList<>();
            for (Future<List<? extends ResultItem>> result : resultList) {
                if (!result.isCancelled()) {
                    // A zero timeout means a future still running makes the whole call throw
                    // TimeoutException instead of waiting; a failed task throws
                    // ExecutionException.
                    List<? extends ResultItem> individualResults = result.get(0, TimeUnit.MILLISECONDS);
                    results.addAll(individualResults);
                }
                if (contexts != null) {
                    break;
                }
            }
            return results;
        } else {
            return null;
        }
    }

    /**
     * Keeps the earliest start: a blank id is ignored, and a second call before takeTimestamp
     * leaves the first time in place.
     */
    public void recordStart(String callerId) {
        if (StringUtils.isBlank(callerId)) {
            return;
        }
        if (lastStarted.get(callerId) != null) {
            return;
        }

        lastStarted.put(callerId, new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Returns and removes the stored start, so a second call returns null until recordStart runs
     * again.
     */
    public synchronized Timestamp takeTimestamp(String callerId) {
        Timestamp result = lastStarted.get(callerId);
        if (result != null) {
            lastStarted.remove(callerId);
        }
        return result;
    }

    public void shutdown() {
        // shutdownNow interrupts running tasks and discards queued ones; after the clears and the
        // null instance, old keys find nothing.
        executor.shutdownNow();
        futuresByKey.clear();
        lastStarted.clear();
        progressByFuture.clear();
        instance = null;
    }

    /**
     * Removes completed tasks.
     */
    public void removeDone(String callerId, TaskScope scope) {
        // The key stays mapped after this, possibly to an empty list; with view contexts only the
        // first future is checked.
        TaskKey taskKey = new TaskKey(callerId, scope);
        ViewContext[] contexts = JdbcExecutor.viewContexts();
        List<Future<List<? extends ResultItem>>> resultList = new ArrayList<>();
        if (futuresByKey.get(taskKey) != null) {
            for (Future<List<? extends ResultItem>> result : futuresByKey.get(taskKey)) {
                if (result.isDone()) {
                    resultList.add(result);
                }
                if (contexts != null) {
                    break;
                }
            }
            futuresByKey.get(taskKey).removeAll(resultList);
        }
    }
}
