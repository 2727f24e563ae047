package com.lorlator.appl.metrics;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.BinaryOperator;

/**
 * A shared series of a metric that folds each recorded value into one figure: the number of
 * values, the highest value, or their sum.
 */
final class TaskSource<T>
{
    /**
     * Names are prefixed by kind, so "count:x", "max:x" and "sum:x" are separate series of the
     * same metric.
     */
    private static final ConcurrentMap<String, TaskSource<?>> SERIES = new ConcurrentHashMap<String, TaskSource<?>>();

    private final BinaryOperator<T> fold;

    private T value;

    private TaskSource(T start, BinaryOperator<T> fold)
    {
        this.value = start;
        this.fold = fold;
    }

    /** The series counting the values recorded for the metric. */
    @SuppressWarnings("unchecked")
    static TaskSource<Integer> count(String metricName)
    {
        // The cast holds because only this method creates "count:" keys, each with an Integer
        // series; each record adds its value, so record 1 per event to count events.
        return (TaskSource<Integer>) SERIES.computeIfAbsent("count:" + metricName,
            k -> new TaskSource<Integer>(0, Integer::sum));
    }

    /** The series keeping the highest value recorded for the metric. */
    @SuppressWarnings("unchecked")
    static TaskSource<Integer> max(String metricName)
    {
        // Starts at 0, so if only negatives are recorded it stays 0: max(0, -5) = 0.
        return (TaskSource<Integer>) SERIES.computeIfAbsent("max:" + metricName,
            k -> new TaskSource<Integer>(0, Math::max));
    }

    /** The series adding up the values recorded for the metric. */
    @SuppressWarnings("unchecked")
    static TaskSource<Long> sum(String metricName)
    {
        // Long sums overflow later than Integer ones, but still wrap silently.
        return (TaskSource<Long>) SERIES.computeIfAbsent("sum:" + metricName,
            k -> new TaskSource<Long>(0L, Long::sum));
    }

    /**
     * synchronized, so concurrent records never lose an update to value.
     */
    synchronized void record(T recorded)
    {
        value = fold.apply(value, recorded);
    }
}
