package com.lorlator.util.tracking;

import com.lorlator.util.stats.StatisticsCounters;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The timings of one tracking key as the tracker keeps them for the whole cluster: each recorded
 * sample is added to the counters shared under the key, and a reset clears them.
 */
final class TaskSource
{
    /**
     * Static, so every TaskSource with an equal key shares one entry.
     */
    private static final ConcurrentMap<TrackingKey, StatisticsCounters> SHARED
        = new ConcurrentHashMap<TrackingKey, StatisticsCounters>();

    private final TrackingKey key;

    TaskSource(final TrackingKey key)
    {
        this.key = key;
    }

    /** The shared timings of every key. */
    static Map<TrackingKey, StatisticsCounters> sharedTimings()
    {
        // The live map, not a copy: it shows later adds and clears.
        return SHARED;
    }

    /** Adds the counters of a sample to those shared under the key. */
    void add(final StatisticsCounters counters)
    {
        // ConcurrentHashMap.merge combines atomically for the key, so concurrent adds are not
        // lost. An absent key simply takes the sample's counters.
        SHARED.merge(this.key, counters, TaskSource::sum);
    }

    void clear()
    {
        // The next add starts the key again from that sample alone.
        SHARED.remove(this.key);
    }

    private static StatisticsCounters sum(final StatisticsCounters a, final StatisticsCounters b)
    {
        // Counts and totals add up, while longest time and last end are maxima. For example, max
        // 300 and 500 give 500, and counts 2 and 3 give 5.
        return new StatisticsCounters(a.count + b.count, a.total + b.total, Math.max(a.max, b.max),
            a.firstRangeCount + b.firstRangeCount, a.secondRangeCount + b.secondRangeCount,
            a.thirdRangeCount + b.thirdRangeCount, a.fourthRangeCount + b.fourthRangeCount,
            Math.max(a.lastTime, b.lastTime));
    }
}
