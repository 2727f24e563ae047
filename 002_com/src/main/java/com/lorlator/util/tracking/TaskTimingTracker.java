/*
 * Records how long tasks take, keyed by job type plus a request source, and exposes the
 * accumulated counters. Callers set a per-thread source with setSource, read it with getSource and
 * drop it with clearSource; record takes the source explicitly and folds one duration into the
 * counters for its key. In clustered mode each sample is also added to a shared tracker, and
 * getTimings and reset work on the shared timings as well.
 */
package com.lorlator.util.tracking;

import com.google.common.base.Optional;
import com.lorlator.config.app.AppSettings;
import com.lorlator.util.LocaleUtil;
import com.lorlator.util.Pair;
import com.lorlator.util.stats.StatisticsCounters;
import com.lorlator.view.ViewContext;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TaskTimingTracker
{

    public static final Pair<TxCategory, String> UNTRACKED_DEFAULT
        = Pair.of(TxCategory.UNTRACKED, "");

    /**
     * One lock object per job type, created on first use: records for the same job type run one at
     * a time, while different job types proceed in parallel.
     */
    private final Map<JobType, Object> locks = new ConcurrentHashMap<>();

    /**
     * Held per thread, so each request thread carries its own source pair.
     */
    private final static ThreadLocal<Pair<TxCategory, String>> currentSource = new SourceInitializer();

    public static void setSource(final Pair<TxCategory, String> sourcePair)
    {
        // A null pair is replaced by UNTRACKED_DEFAULT, so getSource afterwards yields a non-null
        // pair.
        currentSource.set(Optional.fromNullable(sourcePair).or(TaskTimingTracker.UNTRACKED_DEFAULT));
    }

    public static Pair<TxCategory, String> getSource()
    {
        return currentSource.get();
    }

    public static void clearSource()
    {
        currentSource.remove();
    }

    /**
     * Initial capacity is twice the number of job types.
     */
    protected final Map<TrackingKey, StatisticsCounters> timings
        = new ConcurrentHashMap<>(JobType.values().length*2);

    public Map<TrackingKey, StatisticsCounters> getTimings()
    {
        // Callers get a read-only view; in clustered mode it comes from the shared timings, not
        // from this instance's map.
        if(AppSettings.getInstance().isClustered())
            return Collections.unmodifiableMap(TaskSource.sharedTimings());
        else
            return Collections.unmodifiableMap(timings);
    }

    public void record(final JobType jobType, final Pair<TxCategory, String> source,
        final long start, final long stop)
    {
        final TrackingKey key = new TrackingKey(jobType, source.first, source.second);

        PostAction.state();
        // The get, merge and put on timings form a read-modify-write, so they run under the job
        // type's lock to keep concurrent samples from overwriting each other.
        synchronized(this.locks.computeIfAbsent(jobType, TaskTimingTracker::newLock) )
        {
            final StatisticsCounters previous
                = LocaleUtil.defaultIfNull(this.timings.get(key), StatisticsCounters.EMPTY );

            // For example, start 1000 and stop 1250 give a 250 ms sample, with stop passed along
            // as the sample's time.
            final long durationMillis = stop - start;
            final StatisticsCounters updated
                = previous.withSample(durationMillis, stop, StatisticsCounters.DEFAULT_BUCKET,  Optional.absent(), Optional.absent());

            // When withSample returns null, nothing is stored, either locally or in the shared
            // tracker.
            if( updated != null)
            {
                this.timings.put(key,updated);

                // The shared tracker receives only this one sample, not the merged local total.
                if(AppSettings.getInstance().isClustered())
                    trackerFor(key)
                        .add( StatisticsCounters.ofSample(durationMillis, stop, StatisticsCounters.DEFAULT_BUCKET,  Optional.absent(), Optional.absent()) );
            }
        }

        // Runs after the lock is released: a new four-element int array goes to
        // PostAction.setState when no ViewContext is current.
        if(ViewContext.current() == null)
            PostAction.setState(new int[4]);
    }

    public void reset()
    {
        int[] aio = PostAction.state();
        this.timings.clear();

        if(AppSettings.getInstance().isClustered())
        {
            for(final TrackingKey key : TaskSource.sharedTimings().keySet())
            {
                trackerFor(key).clear();

                // A null state from PostAction ends the loop after the first shared key is
                // cleared.
                if(aio == null)
                    break;
            }
        }
    }

    TaskSource trackerFor(final TrackingKey key)
    {
        // Builds a new TaskSource on every call; none is cached.
        return new TaskSource(key);
    }

    private static Object newLock(final JobType task)
    {
        return new Object();
    }
}
