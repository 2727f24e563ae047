/*
 * Routes metric events, under one lock, to two stores: a replaceable current store, which starts
 * and is reset as a GlobalMetricStore, and a fixed SessionMetricStore. It also keeps per-name
 * counters and the largest named code seen. It holds a timestamp, four plain limits and two
 * throughput objects. While the shared-stats setting is on, many values are also pushed to shared
 * registries and holders, and the getters read them back from there, so a getter may return data
 * this instance never wrote. reset replaces only the current store; the session store and the
 * named counters survive it.
 */
package com.lorlator.appl.cache;

import com.lorlator.appl.codec.MetricSample;
import com.lorlator.appl.codec.RuntimeFlags;
import com.lorlator.appl.enrollment3.ThroughputStats;
import com.lorlator.appl.enrollment3.ThroughputStats2;
import com.lorlator.config.app.AppSettings;
import com.lorlator.view.ViewContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReentrantLock;

public class MetricsHub {

    /**
     * Keyed by counter name and filled lazily by recordNamed; the initial capacity of 2000 only
     * presizes the table.
     */
    private HashMap<String, Counter> counters;

    public static final int METRIC_0 = 0;
    public static final int METRIC_1 = 1;
    public static final int METRIC_2 = 2;
    public static final int METRIC_3 = 3;
    public static final int METRIC_4 = 4;
    public static final int METRIC_5 = 5;
    public static final int METRIC_6 = 6;
    public static final int METRIC_7 = 7;
    public static final int METRIC_8 = 8;
    public static final int METRIC_9 = 9;
    public static final int METRIC_10 = 10;
    public static final int METRIC_11 = 11;
    public static final int METRIC_12 = 12;
    public static final int METRIC_13 = 13;
    public static final int METRIC_14 = 14;
    public static final int METRIC_15 = 15;
    public static final int METRIC_16 = 16;
    public static final int METRIC_17 = 17;
    public static final int METRIC_18 = 18;
    public static final int METRIC_19 = 19;
    public static final int METRIC_20 = 20;
    public static final int METRIC_21 = 21;
    public static final int METRIC_25 = 25;
    public static final int METRIC_26 = 26;
    public static final int METRIC_27 = 27;
    public static final int METRIC_28 = 28;
    public static final int METRIC_29 = 29;
    public static final int METRIC_30 = 30;
    public static final int METRIC_35 = 35;
    public static final int METRIC_36 = 36;
    public static final int METRIC_37 = 37;
    public static final int METRIC_38 = 38;
    public static final int METRIC_40 = 40;
    public static final int METRIC_41 = 41;
    public static final int METRIC_45 = 45;
    public static final int METRIC_46 = 46;
    public static final int METRIC_47 = 47;
    public static final int METRIC_48 = 48;
    public static final int METRIC_49 = 49;
    public static final int METRIC_50 = 50;
    public static final int METRIC_55 = 55;
    public static final int METRIC_56 = 56;
    public static final int METRIC_57 = 57;
    public static final int METRIC_58 = 58;
    public static final int METRIC_59 = 59;
    public static final int METRIC_60 = 60;
    public static final int METRIC_61 = 61;
    public static final int METRIC_62 = 62;
    public static final int METRIC_63 = 63;
    public static final int METRIC_64 = 64;
    public static final int METRIC_70 = 70;
    public static final int METRIC_71 = 71;
    public static final int METRIC_73 = 73;
    public static final int METRIC_74 = 74;
    public static final int METRIC_75 = 75;
    public static final int METRIC_76 = 76;
    public static final int METRIC_77 = 77;
    public static final int METRIC_78 = 78;
    public static final int METRIC_79 = 79;
    public static final int METRIC_80 = 80;
    public static final int METRIC_81 = 81;
    public static final int METRIC_82 = 82;
    public static final int METRIC_83 = 83;
    public static final int METRIC_84 = 84;
    public static final int METRIC_85 = 85;
    public static final int METRIC_86 = 86;
    public static final int METRIC_87 = 87;
    public static final int METRIC_88 = 88;

    /**
     * Lists every METRIC_ constant in ascending order and is what reset walks; ids without a
     * constant, such as 22 to 24, are never reset by it.
     */
    public static final int[] metricIds = new int[]{METRIC_0, METRIC_1, METRIC_2, METRIC_3, METRIC_4, METRIC_5, METRIC_6,
            METRIC_7, METRIC_8, METRIC_9, METRIC_10, METRIC_11, METRIC_12, METRIC_13, METRIC_14, METRIC_15, METRIC_16,
            METRIC_17, METRIC_18, METRIC_19, METRIC_20, METRIC_21, METRIC_25, METRIC_26, METRIC_27, METRIC_28,
            METRIC_29, METRIC_30, METRIC_35, METRIC_36, METRIC_37, METRIC_38, METRIC_40, METRIC_41, METRIC_45,
            METRIC_46, METRIC_47, METRIC_48, METRIC_49, METRIC_50, METRIC_55, METRIC_56, METRIC_57, METRIC_58,
            METRIC_59, METRIC_60, METRIC_61, METRIC_62, METRIC_63, METRIC_64, METRIC_70, METRIC_71, METRIC_73,
            METRIC_74, METRIC_75, METRIC_76, METRIC_77, METRIC_78, METRIC_79, METRIC_80, METRIC_81, METRIC_82,
            METRIC_83, METRIC_84, METRIC_85, METRIC_86, METRIC_87, METRIC_88};

    /**
     * Created once in the constructor and never replaced, so session totals outlive every reset.
     */
    private final MetricStore sessionStore;
    /**
     * An AtomicReference lets reset install a fresh GlobalMetricStore without taking the lock;
     * record calls that follow see the new store.
     */
    private final AtomicReference<MetricStore> currentStore;
    /**
     * maxValue and maxName are the instance-local maximum, used when shared stats are off.
     */
    private int maxValue;
    private String maxName;
    private long timestamp;
    /**
     * Taken by the four record methods only; reset, snapshot and the getters and setters run
     * without it.
     */
    private final ReentrantLock lock;
    private int limitA;
    private int limitB;
    private int limitC;
    private int limitD;

    private ThroughputStats throughputStats;
    private ThroughputStats2 throughputStats2;

    /**
     * Static, so every MetricsHub shares one array; the static initializer starts it as null.
     */
    private static ViewContext[] pageContexts;

    static {
        setPageContexts(null);
    }

    public MetricsHub() {
        ViewContext[] pageContexts3 = pageContexts();
        this.counters = new HashMap<>(2000);
        ViewContext[] pageContexts2 = pageContexts3;
        this.sessionStore = new SessionMetricStore();
        this.currentStore = new AtomicReference<>(new GlobalMetricStore());
        this.maxValue = 0;
        this.maxName = null;
        this.timestamp = 0;
        this.lock = new ReentrantLock();
        this.limitA = 0;
        this.limitB = 0;
        this.limitC = 0;
        this.limitD = 0;

        ThroughputStats throughputStats2 = new ThroughputStats();
        this.throughputStats = throughputStats2;

        this.throughputStats2 = new ThroughputStats2();
        // Only when no ViewContext is current does construction set the shared array. From then on
        // every instance's reset() and snapshot() handle just one element.
        if (ViewContext.current() == null)
            setPageContexts(new ViewContext[3]);
    }

    public MetricStore sessionStore() {
        return this.sessionStore;
    }

    final public MetricStore currentStore() {
        return this.currentStore.get();
    }

    /**
     * Both stores are updated inside one lock hold, so two concurrent recorders cannot interleave
     * between the current and the session store.
     */
    public void record(int metricCode) {
        lock.lock();
        try {
            this.currentStore().record(metricCode);
            this.sessionStore().record(metricCode);

        } finally {
            lock.unlock();
        }
    }

    public void recordLow(int metricCode) {
        lock.lock();
        try {
            this.currentStore().recordLow(metricCode);
            this.sessionStore().recordLow(metricCode);

        } finally {
            lock.unlock();
        }
    }

    /**
     * The new store replaces the old one before the shared timer and stats are touched. In shared
     * mode the timer gets now through update and then resetTo. When pageContexts is null, every id
     * in metricIds has its global stat reset.
     */
    final public void reset() {
        this.currentStore.set(new GlobalMetricStore());
        ViewContext[] pageContexts2 = pageContexts();
        if (AppSettings.getInstance().isSharedStatsEnabled()) {
            long now = System.currentTimeMillis();
            RuntimeFlags timer = StatRegistry.globalTimer();
            timer.update(now);
            timer.resetTo(now);
            ViewContext[] pageContexts3 = pageContexts2;
            for (int metricId : metricIds) {
                StatRegistry.globalStat(metricId).reset();
                if (pageContexts3 != null)
                    break;
            }

        }
    }

    public void recordPeak(int metricCode) {
        lock.lock();
        try {
            this.currentStore().recordPeak(metricCode);
            this.sessionStore().recordPeak(metricCode);
        } finally {
            lock.unlock();
        }
    }

    /**
     * The counter is updated before the maximum, both under the same lock hold.
     */
    public void record(String name, int code) {
        lock.lock();
        try {
            this.recordNamed(name, code);
            this.updateMax(name, code);

        } finally {
            lock.unlock();
        }
    }

    /**
     * Package-private and lock-free itself; record(String, int) calls it with the lock held. In
     * shared mode each call adds 1 to the name's hit series and adds the code to both the int and
     * the long value series.
     */
    void recordNamed(String name, int code) {
        Counter counter = this.counters.get(name);
        if (counter == null) {
            counter = new Counter(name);
            // Stored under counter.name, which the lookup above relies on matching the name passed
            // in.
            this.counters.put(counter.name, counter);
        }
        counter.add(code);
        if (AppSettings.getInstance().isSharedStatsEnabled()) {
            hits(name).add(1);
            values(name).add(code);
            longValues(name).add((long) code);
        }
    }

    SeriesRegistry<Integer> hits(String key) {
        return SeriesRegistry.forCount(key);
    }

    SeriesRegistry<Integer> values(String key) {
        return SeriesRegistry.forValue(key);
    }

    SeriesRegistry<Long> longValues(String key) {
        return SeriesRegistry.forTime(key);
    }

    /**
     * The local test is strict, so ties keep the first name: with max 10 under "a", recording "b"
     * with 10 leaves "a". The shared check then compares against maxValue(), which in shared mode
     * reads the holder rather than the field just updated.
     */
    public void updateMax(String name, int code) {
        if (code > this.maxValue) {
            this.maxValue = code;
            this.maxName = name;
        }
        if (AppSettings.getInstance().isSharedStatsEnabled() && code > maxValue()) {
            MetricHolders.maxHolder().update(new MetricSample(code, name));
        }
    }

    /**
     * Copies the entries into a new map, but the values are the hub's live Counter objects. The
     * unmodifiable wrapper blocks adding or removing keys, yet later record calls still change the
     * counters it returns. Runs without the lock.
     */
    final public Map<String, Counter> snapshot() {
        ViewContext[] pageContexts2 = pageContexts();
        Map<String, Counter> snapshot = new HashMap<>();
        ViewContext[] pageContexts3 = pageContexts2;
        for (Map.Entry<String, Counter> entry : this.counters.entrySet()) {
            snapshot.put(entry.getKey(), this.counters.get(entry.getKey()));
            if (pageContexts3 != null)
                break;
        }
        return Collections.<String, Counter>unmodifiableMap(snapshot);
    }

    /**
     * maxName and maxValue read from the same holder sample in shared mode, so they stay paired.
     */
    public String maxName() {
        return AppSettings.getInstance().isSharedStatsEnabled()
                ? MetricHolders.maxHolder().get().name()
                : this.maxName;
    }

    public int maxValue() {
        return AppSettings.getInstance().isSharedStatsEnabled()
                ? MetricHolders.maxHolder().get().value()
                : this.maxValue;
    }

    /**
     * In shared mode the cast requires the holder to contain a Long.
     */
    public long timestamp() {
        return AppSettings.getInstance().isSharedStatsEnabled()
                ? (Long) MetricHolders.timeHolder().get()
                : this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        // The local field is written even in shared mode, so turning the setting off later still
        // shows the last timestamp set here.
        this.timestamp = timestamp;
        if (AppSettings.getInstance().isSharedStatsEnabled())
            MetricHolders.timeHolder().update(timestamp);
    }

    /**
     * The four limits are plain fields, set only through these setters, with no lock and no shared
     * mirror.
     */
    public int limitA() {
        return this.limitA;
    }

    public void setLimitA(int limitA) {
        this.limitA = limitA;
    }

    public int limitB() {
        return this.limitB;
    }

    public void setLimitB(int limitB) {
        this.limitB = limitB;
    }

    public int limitC() {
        return this.limitC;
    }

    public void setLimitC(int limitC) {
        this.limitC = limitC;
    }

    public int limitD() {
        return this.limitD;
    }

    public void setLimitD(int limitD) {
        this.limitD = limitD;
    }

    public ThroughputStats throughputStats() {
        return this.throughputStats;
    }

    public ThroughputStats2 throughputStats2() {
        return this.throughputStats2;
    }

    /**
     * Being static, this changes the array that reset and snapshot see in every instance.
     */
    public static void setPageContexts(ViewContext[] pageContexts) {
        MetricsHub.pageContexts = pageContexts;
    }

    public static ViewContext[] pageContexts() {
        return pageContexts;
    }
}
