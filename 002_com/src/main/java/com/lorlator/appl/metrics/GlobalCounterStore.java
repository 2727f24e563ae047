/*
 * Counter store for totals kept across resets: every call first updates the inherited local array,
 * then, when AppSettings reports metrics enabled, mirrors the change into shared ValueSlots from
 * PostAction's global slot methods. With metrics enabled, time and counter reads come from those
 * slots; otherwise they come from startTime and the local array.
 */
package com.lorlator.appl.metrics;

import com.lorlator.appl.sharedstate.ValueSlot;
import com.lorlator.config.app.AppSettings;

import java.util.Optional;

public class GlobalCounterStore extends CounterStore
{
    @Override
    public long currentTime()
    {
        if (!AppSettings.getInstance().isMetricsEnabled())
        {
            return startTime;
        }
        ValueSlot slot = PostAction.globalTimeSlot();
        Long time = (Long) slot.peek();
        // When peek gives no value, the store's own creation time is returned.
        return Optional.ofNullable(time).orElse(startTime);
    }

    @Override
    void increment(int slotId)
    {
        super.increment(slotId);
        if (AppSettings.getInstance().isMetricsEnabled())
        {
            ValueSlot slot = PostAction.counterSlot(slotId);
            slot.set(1);
        }
    }

    @Override
    void updateHighWater(int peakValue)
    {
        super.updateHighWater(peakValue);
        if (!AppSettings.getInstance().isMetricsEnabled())
            return;
        ValueSlot maxSlot = PostAction.counterSlot(MetricsRegistry.MAX_SLOT_73);
        Integer current = (Integer) maxSlot.get();
        // Only a larger value replaces the shared maximum, so an equal or smaller peak leaves it
        // as it is.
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
        ValueSlot slot = PostAction.counterSlot(MetricsRegistry.MAX_SLOT_74);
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
            ValueSlot slot = PostAction.counterSlot(slotId);
            Integer val = (Integer) slot.get();
            return val;
        }
        return counters.get(slotId);
    }

}
