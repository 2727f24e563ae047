/*
 * Counter store for the current scope, swapped out by MetricsRegistry.reset. Like the global
 * store, it updates its inherited local array first and, when metrics are enabled, mirrors
 * increments and maxima into PostAction's scoped ValueSlots, reading counters back from them. Its
 * time reads fall back to the global time.
 */
package com.lorlator.appl.metrics;

import com.lorlator.appl.sharedstate.ValueSlot;
import com.lorlator.config.app.AppSettings;

import java.util.Optional;

public class ScopedCounterStore extends CounterStore
{
    @Override
    public long currentTime()
    {
        if (!AppSettings.getInstance().isMetricsEnabled())
        {
            return startTime;
        }
        ValueSlot scoped = PostAction.scopedTimeSlot();
        Long time = (Long) scoped.peek();
        ValueSlot global = PostAction.globalTimeSlot();
        Long globalTime = (Long) global.peek();
        // Order is scoped time, then global time, then this store's creation time: with no scoped
        // value and a global value of 1000, the result is 1000.
        return Optional.ofNullable(time).orElse(Optional.ofNullable(globalTime).orElse(startTime));
    }

    @Override
    void increment(int slotId)
    {
        super.increment(slotId);
        if (AppSettings.getInstance().isMetricsEnabled())
        {
            ValueSlot slot = PostAction.scopedCounterSlot(slotId);
            slot.set(1);
        }
    }

    @Override
    void updateHighWater(int peakValue)
    {
        super.updateHighWater(peakValue);
        if (!AppSettings.getInstance().isMetricsEnabled())
            return;
        ValueSlot maxSlot = PostAction.scopedCounterSlot(MetricsRegistry.MAX_SLOT_73);
        Integer current = (Integer) maxSlot.get();
        // The scoped maximum only grows; an equal or smaller value leaves it unchanged.
        if (peakValue > current)
        {
            maxSlot.set(peakValue);
        }
    }

    @Override
    void updatePeak(int peakValue)
    {
        super.updatePeak(peakValue);
        if (!AppSettings.getInstance().isMetricsEnabled())
            return;
        ValueSlot slot = PostAction.scopedCounterSlot(MetricsRegistry.MAX_SLOT_74);
        Integer current = (Integer) slot.get();
        if (peakValue > current)
        {
            slot.set(peakValue);
        }
    }

    @Override
    public int getCounter(int slotId)
    {
        if (AppSettings.getInstance().isMetricsEnabled())
        {
            ValueSlot slot = PostAction.scopedCounterSlot(slotId);
            Integer val = (Integer) slot.get();
            return val;
        }
        return counters.get(slotId);
    }
}
