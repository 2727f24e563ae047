package com.lorlator.appl.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A shared series of the values recorded under one name, kept as their count and their sum; one
 * series a name for hits, for values and for times.
 *
 * @param <T> the values
 */
public final class SeriesRegistry<T extends Number> {

    /**
     * Three separate maps, so one name used with forCount, forValue and forTime gives three
     * different series.
     */
    private static final Map<String, SeriesRegistry<Integer>> COUNTS = new ConcurrentHashMap<>();
    private static final Map<String, SeriesRegistry<Integer>> VALUES = new ConcurrentHashMap<>();
    private static final Map<String, SeriesRegistry<Long>> TIMES = new ConcurrentHashMap<>();

    private final AtomicLong count = new AtomicLong();
    private final AtomicLong sum = new AtomicLong();

    public static SeriesRegistry<Integer> forCount(String key) {
        // computeIfAbsent makes the series only once per name, even when first calls run at the
        // same time.
        return COUNTS.computeIfAbsent(key, k -> new SeriesRegistry<>());
    }

    public static SeriesRegistry<Integer> forValue(String key) {
        return VALUES.computeIfAbsent(key, k -> new SeriesRegistry<>());
    }

    public static SeriesRegistry<Long> forTime(String key) {
        return TIMES.computeIfAbsent(key, k -> new SeriesRegistry<>());
    }

    public void add(T value) {
        // count and sum change one after the other, so a reader between the two may see the new
        // count with the old sum.
        count.incrementAndGet();
        sum.addAndGet(value.longValue());
    }

    public long count() {
        return count.get();
    }

    public long sum() {
        return sum.get();
    }
}
