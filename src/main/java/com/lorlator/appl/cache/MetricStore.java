package com.lorlator.appl.cache;

import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * Counts of the metrics (codes 0 to METRIC_88) and of all events recorded, kept locally.
 */
public abstract class MetricStore {

    /** The number of events recorded. */
    protected volatile long total;

    /** The count (or mark) kept for each metric code. */
    protected final AtomicIntegerArray defaults = new AtomicIntegerArray(MetricsHub.METRIC_88 + 1);

    /**
     * The number of events recorded.
     */
    public abstract long total();

    /**
     * The value kept for the metric code.
     */
    public abstract int value(int metricCode);

    /**
     * Counts one event of the metric.
     */
    void record(int metricCode) {
        // A code outside 0 to METRIC_88 throws IndexOutOfBoundsException before total changes.
        this.defaults.incrementAndGet(metricCode);
        this.total++;
    }

    /**
     * Keeps in METRIC_73 the largest code passed.
     */
    void recordPeak(int metricCode) {
        raise(MetricsHub.METRIC_73, metricCode);
    }

    /**
     * Keeps in METRIC_74 the largest code passed.
     */
    void recordLow(int metricCode) {
        raise(MetricsHub.METRIC_74, metricCode);
    }

    /**
     * The compare-and-set retries when another thread changed the slot between the read and the
     * set. It stops once the slot holds at least metricCode; slots start at 0, so a code of 0 or
     * below changes nothing.
     */
    private void raise(int slot, int metricCode) {
        int current;
        do {
            current = this.defaults.get(slot);
            if (metricCode <= current) {
                return;
            }
        } while (!this.defaults.compareAndSet(slot, current, metricCode));
    }
}
