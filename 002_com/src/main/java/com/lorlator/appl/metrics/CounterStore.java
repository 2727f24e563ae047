/*
 * Base for counter stores: each instance keeps 90 atomic int slots and the time it was created,
 * while subclasses decide where time and counter reads come from. increment adds one to a slot,
 * and the two update methods keep a running maximum in slots 73 and 74.
 */
package com.lorlator.appl.metrics;

import java.util.concurrent.atomic.AtomicIntegerArray;

public abstract class CounterStore
{

    protected final long startTime;

    protected final AtomicIntegerArray counters;

    public CounterStore()
    {
        this.startTime = System.currentTimeMillis();
        // Slot ids must lie in 0 to 89; AtomicIntegerArray throws IndexOutOfBoundsException
        // outside that range.
        this.counters = new AtomicIntegerArray(90);
    }

    public abstract long currentTime();

    void increment(int slotId)
    {
        counters.incrementAndGet(slotId);
    }

    void updateHighWater(int peakValue)
    {
        int current = counters.get(MetricsRegistry.MAX_SLOT_73);
        if (peakValue > current)
        {
            counters.set(MetricsRegistry.MAX_SLOT_73, peakValue);
        }
    }

    void updatePeak(int peakValue)
    {
        int current = counters.get(MetricsRegistry.MAX_SLOT_74);
        if (peakValue > current)
        {
            counters.set(MetricsRegistry.MAX_SLOT_74, peakValue);
        }
    }

    public abstract int getCounter(int slotId);

    AtomicIntegerArray getCounters()
    {
        return counters;
    }
}
