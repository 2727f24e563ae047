/*
 * Collects application metrics under one lock. Counter increments and peak values go to two
 * CounterStores: a global one that lives as long as the registry, and an active scoped one that
 * reset swaps out. Named values are aggregated into Metric entries and a running maximum. When
 * AppSettings reports metrics enabled, each write is also sent to shared ValueSlots or TaskSource
 * series, and the max, name and timestamp getters read from those slots instead of the local
 * fields. The four peak fields are plain holders with getters and setters.
 */
package com.lorlator.appl.metrics;

import com.lorlator.appl.reminder.ReminderBuffer;
import com.lorlator.appl.reminder.ReminderSnapshot;
import com.lorlator.appl.sharedstate.MaxValueRecord;
import com.lorlator.appl.sharedstate.ValueSlot;
import com.lorlator.config.app.AppSettings;
import com.lorlator.view.ViewContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public class MetricsRegistry
{
    /**
     * Keyed by metric name; recordMetric adds entries and nothing here removes them. Sized for
     * 2000 entries up front.
     */
    private HashMap<String, Metric> metrics = new HashMap<String, Metric>(2000);

    /**
     * Slot ids index the 90-element arrays of CounterStore; numbers with no constant here, such as
     * 22 to 24, are not touched by this class.
     */
    public static final int COUNTER_0 = 0;

    public static final int COUNTER_1 = 1;

    public static final int COUNTER_2 = 2;

    public static final int COUNTER_3 = 3;

    public static final int COUNTER_4 = 4;

    public static final int COUNTER_5 = 5;

    public static final int COUNTER_6 = 6;

    public static final int COUNTER_7 = 7;

    public static final int COUNTER_8 = 8;

    public static final int COUNTER_9 = 9;

    public static final int COUNTER_10 = 10;

    public static final int COUNTER_11 = 11;

    public static final int COUNTER_12 = 12;

    public static final int COUNTER_13 = 13;

    public static final int COUNTER_14 = 14;

    public static final int COUNTER_15 = 15;

    public static final int COUNTER_16 = 16;

    public static final int COUNTER_17 = 17;

    public static final int COUNTER_18 = 18;

    public static final int COUNTER_19 = 19;

    public static final int COUNTER_20 = 20;

    public static final int COUNTER_21 = 21;

    public static final int COUNTER_25 = 25;

    public static final int COUNTER_26 = 26;

    public static final int COUNTER_27 = 27;

    public static final int COUNTER_28 = 28;

    public static final int COUNTER_29 = 29;

    public static final int COUNTER_30 = 30;

    public static final int COUNTER_35 = 35;

    public static final int COUNTER_36 = 36;

    public static final int COUNTER_37 = 37;

    public static final int COUNTER_38 = 38;

    public static final int COUNTER_40 = 40;

    public static final int COUNTER_41 = 41;

    public static final int COUNTER_45 = 45;

    public static final int COUNTER_46 = 46;

    public static final int COUNTER_47 = 47;

    public static final int COUNTER_48 = 48;

    public static final int COUNTER_49 = 49;

    public static final int COUNTER_50 = 50;

    public static final int COUNTER_55 = 55;

    public static final int COUNTER_56 = 56;

    public static final int COUNTER_57 = 57;

    public static final int COUNTER_58 = 58;

    public static final int COUNTER_59 = 59;

    public static final int COUNTER_60 = 60;

    public static final int COUNTER_61 = 61;

    public static final int COUNTER_62 = 62;

    public static final int COUNTER_63 = 63;

    public static final int COUNTER_64 = 64;

    public static final int COUNTER_70 = 70;

    public static final int COUNTER_71 = 71;

    /**
     * Slots 73 and 74 hold maxima rather than counts: updateHighWater keeps the largest value in
     * 73 and updatePeak keeps it in 74.
     */
    public static final int MAX_SLOT_73 = 73;

    public static final int MAX_SLOT_74 = 74;

    public static final int COUNTER_75 = 75;

    public static final int COUNTER_76 = 76;

    public static final int COUNTER_77 = 77;

    public static final int COUNTER_78 = 78;

    public static final int COUNTER_79 = 79;

    public static final int COUNTER_80 = 80;

    public static final int COUNTER_81 = 81;

    public static final int COUNTER_82 = 82;

    public static final int COUNTER_83 = 83;

    public static final int COUNTER_84 = 84;

    public static final int COUNTER_85 = 85;

    public static final int COUNTER_86 = 86;

    public static final int COUNTER_87 = 87;

    public static final int COUNTER_88 = 88;

    /**
     * Lists every slot id declared above; reset walks it to clear each scoped shared slot.
     */
    public static final int[] SLOT_IDS =
    {
        COUNTER_0,
        COUNTER_1,
        COUNTER_2,
        COUNTER_3,
        COUNTER_4,
        COUNTER_5,
        COUNTER_6,
        COUNTER_7,
        COUNTER_8,
        COUNTER_9,
        COUNTER_10,
        COUNTER_11,
        COUNTER_12,
        COUNTER_13,
        COUNTER_14,
        COUNTER_15,
        COUNTER_16,
        COUNTER_17,
        COUNTER_18,
        COUNTER_19,
        COUNTER_20,
        COUNTER_21,
        COUNTER_25,
        COUNTER_26,
        COUNTER_27,
        COUNTER_28,
        COUNTER_29,
        COUNTER_30,
        COUNTER_35,
        COUNTER_36,
        COUNTER_37,
        COUNTER_38,
        COUNTER_40,
        COUNTER_41,
        COUNTER_45,
        COUNTER_46,
        COUNTER_47,
        COUNTER_48,
        COUNTER_49,
        COUNTER_50,
        COUNTER_55,
        COUNTER_56,
        COUNTER_57,
        COUNTER_58,
        COUNTER_59,
        COUNTER_60,
        COUNTER_61,
        COUNTER_62,
        COUNTER_63,
        COUNTER_64,
        COUNTER_70,
        COUNTER_71,
        MAX_SLOT_73,
        MAX_SLOT_74,
        COUNTER_75,
        COUNTER_76,
        COUNTER_77,
        COUNTER_78,
        COUNTER_79,
        COUNTER_80,
        COUNTER_81,
        COUNTER_82,
        COUNTER_83,
        COUNTER_84,
        COUNTER_85,
        COUNTER_86,
        COUNTER_87,
        COUNTER_88
    };

    /**
     * Never replaced, so its counts run for the registry's whole life.
     */
    private final CounterStore globalStore;

    /**
     * Held in an AtomicReference so reset can swap in a new ScopedCounterStore and later
     * getActiveStore calls see it.
     */
    private final AtomicReference<CounterStore> activeStore;

    /**
     * Local fallback for the largest value passed to noteMax, returned by getMaxValue when metrics
     * are disabled.
     */
    private int maxValue;

    /**
     * Name that came with maxValue; it stays null until noteMax first sees a positive value.
     */
    private String maxValueName;

    /**
     * Local copy of the time given to setTimestamp, returned by getTimestamp when metrics are
     * disabled.
     */
    private long timestamp;

    /**
     * Held around both store updates in increment, recordHighWater and recordPeak, and around
     * recordValue, so no other of these calls runs between the two halves of an update.
     */
    private final ReentrantLock lock;

    private int pendingPeak;

    private int activePeak;

    private int queuedPeak;

    private int failedPeak;

    /**
     * Both objects are created once in the constructor, and their getters hand out the same
     * instances.
     */
    private ReminderSnapshot cacheProfile;

    private ReminderBuffer cacheStats;

    /**
     * Static and shared by all registries; the static initializer sets it to a five-element array.
     */
    private static int[] sharedSlots;

    static
    {
        setSharedSlots(new int[5]);
    }

    public MetricsRegistry()
    {
        int[] guards = getSharedSlots();
        globalStore = new GlobalCounterStore();
        activeStore = new AtomicReference<CounterStore>(new ScopedCounterStore());
        maxValue = 0;
        maxValueName = null;
        timestamp = 0;
        lock = new ReentrantLock();
        pendingPeak = 0;
        activePeak = 0;
        queuedPeak = 0;
        failedPeak = 0;
        cacheProfile = new ReminderSnapshot();
        cacheStats = new ReminderBuffer();
        if (guards == null)
        {
            ViewContext.setGuardNames(new String[2]);
        }
    }

    public CounterStore getGlobalStore()
    {
        return globalStore;
    }

    public final CounterStore getActiveStore()
    {
        return activeStore.get();
    }

    /**
     * Updates the active store before the global one with the same slot id. An id outside 0 to 89
     * throws from the first store, so the global store does not change.
     */
    public void increment(int slotId)
    {
        lock.lock();
        try
        {
            getActiveStore().increment(slotId);
            getGlobalStore().increment(slotId);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * The argument is passed as a candidate peak value to updatePeak, so it goes to slot
     * MAX_SLOT_74 in both stores and can only raise the stored maximum.
     */
    public void recordHighWater(int counterIndex)
    {
        lock.lock();
        try
        {
            getActiveStore().updatePeak(counterIndex);
            getGlobalStore().updatePeak(counterIndex);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Starts a new scope: the active store is replaced, so scoped counts restart at zero while the
     * global ones keep going. With metrics disabled, five increments of a slot, then a reset, then
     * one more increment leave a count of 6 in the global store and 1 in the active store.
     */
    public final void reset()
    {
        int[] guards = getSharedSlots();
        activeStore.set(new ScopedCounterStore());
        // The scoped time slot gets the current time both as its value and as its initial value,
        // and the scoped shared counters are cleared, so ScopedCounterStore reads also start
        // fresh.
        if (AppSettings.getInstance().isMetricsEnabled())
        {
            long now = System.currentTimeMillis();
            ValueSlot timeSlot = PostAction.scopedTimeSlot();
            timeSlot.set(now);
            timeSlot.initialize(now);
            for (int slotId : SLOT_IDS)
            {
                ValueSlot slot = PostAction.scopedCounterSlot(slotId);
                slot.clear();
                if (guards == null)
                    break;
            }
        }
    }

    /**
     * Passes the value to updateHighWater, which keeps the maximum in slot MAX_SLOT_73 of both
     * stores.
     */
    public void recordPeak(int peakValue)
    {
        lock.lock();
        try
        {
            getActiveStore().updateHighWater(peakValue);
            getGlobalStore().updateHighWater(peakValue);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Aggregates the value into its Metric and then checks it against the running maximum, both
     * while holding the lock.
     */
    public void recordValue(String name, int value)
    {
        lock.lock();
        try
        {
            recordMetric(name, value);
            noteMax(name, value);
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Creates the Metric on a name's first use, keyed by its own key. When metrics are enabled,
     * the shared series get 1 for the count, the value for the max and the value widened to long
     * for the sum, matching Metric's count, max and total.
     */
    void recordMetric(String name, int value)
    {
        Metric metric = metrics.get(name);
        if (metric == null)
        {
            metric = new Metric(name);
            metrics.put(metric.key, metric);
        }
        metric.add(value);
        if (AppSettings.getInstance().isMetricsEnabled())
        {
            TaskSource<Integer> series = countSeries(name);
            series.record(1);
            series = maxSeries(name);
            series.record(value);
            TaskSource<Long> longSeries = sumSeries(name);
            longSeries.record((long) value);
        }
    }

    /**
     * Package-private factory methods around TaskSource; recordMetric gets its series through
     * these methods rather than from TaskSource directly.
     */
    TaskSource<Integer> countSeries(String metricName)
    {
        return TaskSource.count(metricName);
    }

    TaskSource<Integer> maxSeries(String metricName)
    {
        return TaskSource.max(metricName);
    }

    TaskSource<Long> sumSeries(String metricName)
    {
        return TaskSource.sum(metricName);
    }

    /**
     * Takes no lock itself; recordValue holds the lock when it calls this. A strictly greater
     * value is required, so for ("a", 5) then ("b", 5) the name stays "a", and because maxValue
     * starts at 0 no value of 0 or below is recorded. When metrics are enabled, the comparison is
     * made against the shared record from getMaxValue, which can differ from the local field.
     */
    public void noteMax(String name, int value)
    {
        if (value > maxValue)
        {
            maxValue = value;
            maxValueName = name;
        }
        if (AppSettings.getInstance().isMetricsEnabled())
        {
            int current = getMaxValue();
            if (value > current)
            {
                ValueSlot maxSlot = RuleAction.maxRecordSlot();
                maxSlot.set(new MaxValueRecord(value, name));
            }
        }
    }

    /**
     * Returns a read-only snapshot of the name-to-metric map. The map is new, but the Metric
     * objects are the same instances, so their public fields still change as values arrive.
     */
    public final Map<String, Metric> getMetrics()
    {
        int[] guards = getSharedSlots();
        Map<String, Metric> copy = new HashMap<String, Metric>();
        for (Map.Entry<String, Metric> entry : metrics.entrySet())
        {
            copy.put(entry.getKey(), metrics.get(entry.getKey()));
            if (guards == null)
                break;
        }
        return Collections.unmodifiableMap(copy);
    }

    /**
     * With metrics enabled the name comes from the shared MaxValueRecord; otherwise it comes from
     * the local field.
     */
    public String getMaxValueName()
    {
        if (!AppSettings.getInstance().isMetricsEnabled())
            return maxValueName;
        ValueSlot slot = RuleAction.maxRecordSlot();
        MaxValueRecord rec = (MaxValueRecord) slot.get();
        return rec.name();
    }

    public int getMaxValue()
    {
        if (!AppSettings.getInstance().isMetricsEnabled())
            return maxValue;
        ValueSlot slot = RuleAction.maxRecordSlot();
        MaxValueRecord rec = (MaxValueRecord) slot.get();
        return rec.value();
    }

    /**
     * Reads the shared time slot when metrics are enabled and the local field otherwise.
     */
    public long getTimestamp()
    {
        if (!AppSettings.getInstance().isMetricsEnabled())
            return timestamp;
        ValueSlot slot = RuleAction.timeSlot();
        Long time = (Long) slot.get();
        return time;
    }

    /**
     * The local field is written in every case, so it holds the last value even while metrics are
     * enabled.
     */
    public void setTimestamp(long time)
    {
        this.timestamp = time;
        if (AppSettings.getInstance().isMetricsEnabled())
        {
            ValueSlot slot = RuleAction.timeSlot();
            slot.set(time);
        }
    }

    public int getPendingPeak()
    {
        return pendingPeak;
    }

    public void setPendingPeak(int pendingPeak)
    {
        this.pendingPeak = pendingPeak;
    }

    public int getActivePeak()
    {
        return activePeak;
    }

    public void setActivePeak(int activePeak)
    {
        this.activePeak = activePeak;
    }

    public int getQueuedPeak()
    {
        return queuedPeak;
    }

    public void setQueuedPeak(int queuedPeak)
    {
        this.queuedPeak = queuedPeak;
    }

    public int getFailedPeak()
    {
        return failedPeak;
    }

    public void setFailedPeak(int failedPeak)
    {
        this.failedPeak = failedPeak;
    }

    public ReminderSnapshot getCacheProfile()
    {
        return cacheProfile;
    }

    public ReminderBuffer getCacheStats()
    {
        return cacheStats;
    }

    /**
     * Replaces the shared array for every registry; the constructor, reset and getMetrics read it
     * on each call.
     */
    public static void setSharedSlots(int[] sharedSlots)
    {
        MetricsRegistry.sharedSlots = sharedSlots;
    }

    public static int[] getSharedSlots()
    {
        return sharedSlots;
    }
}
