package com.lorlator.appl.cache;

import com.lorlator.appl.codec.IntegerCodec;
import com.lorlator.appl.codec.LongCodec;
import com.lorlator.appl.codec.RuntimeFlags;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The shared statistics of the metric stores: one value a metric code for the global and for the
 * session scope, and a timer for each scope.
 */
public final class StatRegistry {

    /**
     * The scopes are separate maps: the same code gives a different holder in each.
     */
    private static final Map<Integer, RuntimeFlags<Integer>> GLOBAL = new ConcurrentHashMap<>();
    private static final Map<Integer, RuntimeFlags<Integer>> SESSION = new ConcurrentHashMap<>();
    private static final RuntimeFlags<Long> GLOBAL_TIMER = new RuntimeFlags<>(new LongCodec());
    private static final RuntimeFlags<Long> SESSION_TIMER = new RuntimeFlags<>(new LongCodec());

    private StatRegistry() {
    }

    public static RuntimeFlags<Integer> globalStat(int metricCode) {
        // The holder of a code is made on its first use; later calls return that same holder. The
        // two timers are single holders made when the class loads.
        return GLOBAL.computeIfAbsent(metricCode, code -> new RuntimeFlags<>(new IntegerCodec()));
    }

    public static RuntimeFlags<Integer> sessionStat(int metricCode) {
        return SESSION.computeIfAbsent(metricCode, code -> new RuntimeFlags<>(new IntegerCodec()));
    }

    public static RuntimeFlags<Long> globalTimer() {
        return GLOBAL_TIMER;
    }

    public static RuntimeFlags<Long> sessionTimer() {
        return SESSION_TIMER;
    }
}
