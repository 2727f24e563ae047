package com.lorlator.appl.metrics;

import com.lorlator.appl.sharedstate.ValueSlot;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The shared slots of the counter stores: the start time and the counters since the application
 * started (global) and since the metrics were last reset (scoped).
 */
final class PostAction
{
    /**
     * Starts holding null: no time is recorded until one is stored.
     */
    private static final ValueSlot GLOBAL_TIME = new ValueSlot(null);

    private static final ValueSlot SCOPED_TIME = new ValueSlot(null);

    private static final ConcurrentMap<Integer, ValueSlot> GLOBAL_COUNTERS = new ConcurrentHashMap<Integer, ValueSlot>();

    private static final ConcurrentMap<Integer, ValueSlot> SCOPED_COUNTERS = new ConcurrentHashMap<Integer, ValueSlot>();

    /**
     * Not instantiable; it only holds the static slots.
     */
    private PostAction()
    {
    }

    static ValueSlot globalTimeSlot()
    {
        return GLOBAL_TIME;
    }

    static ValueSlot scopedTimeSlot()
    {
        return SCOPED_TIME;
    }

    /** The global slot of a counter; a counter never set counts 0. */
    static ValueSlot counterSlot(int slotId)
    {
        // computeIfAbsent on a ConcurrentHashMap creates one slot per id even on concurrent first
        // use, so every caller shares it.
        return GLOBAL_COUNTERS.computeIfAbsent(slotId, id -> new ValueSlot(0));
    }

    /** The scoped slot of a counter; a counter never set counts 0. */
    static ValueSlot scopedCounterSlot(int slotId)
    {
        // Kept apart from the global map, so the same id has distinct global and scoped slots.
        return SCOPED_COUNTERS.computeIfAbsent(slotId, id -> new ValueSlot(0));
    }
}
