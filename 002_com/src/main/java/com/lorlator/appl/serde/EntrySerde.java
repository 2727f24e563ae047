/*
 * Stores StatisticsCounters values as JSON through JsonSerde and adds the two reference values
 * that codec callers ask for: a lowest possible counters value and a shared default.
 */
package com.lorlator.appl.serde;

import com.lorlator.util.stats.StatisticsCounters;

/**
 * A {@link com.lorlator.appl.codec.AbstractCodec} implementation for {@link StatisticsCounters}.
 */
public class EntrySerde extends JsonSerde<StatisticsCounters> {
    public EntrySerde() {
        super(StatisticsCounters.class);
    }

    @Override
    public StatisticsCounters minValue() {
        // Each of the eight constructor arguments gets the minimum of its own int or long type,
        // and a new instance is built on every call.
        return new StatisticsCounters(Integer.MIN_VALUE, Long.MIN_VALUE,
                Long.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE,
                Integer.MIN_VALUE, Integer.MIN_VALUE, Long.MIN_VALUE);
    }

    @Override
    public StatisticsCounters defaultValue() {
        return StatisticsCounters.DEFAULT;
    }
}
