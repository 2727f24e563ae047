/*
 * Immutable pair of a timestamp and a connection count, built with PoolStatBuilder and turned to
 * and from JSON by Gson in PoolStatsRegistry.
 */
package com.lorlator.db;

/**
 * Pool statistics of one server, sent as JSON by PoolStatsRegistry.publishStats().
 */
class PoolStat {

    private long timestampValue;
    private int countValue;

    PoolStat(long timestamp, int count) {
        this.timestampValue = timestamp;
        this.countValue = count;
    }

    public static PoolStatBuilder builder() {
        return new PoolStatBuilder();
    }

    public long getTimestamp() {
        return timestampValue;
    }

    public int getCount() {
        return countValue;
    }

    /**
     * Static accessor that PoolStatsRegistry uses to compare and expire entries by their
     * timestamp.
     */
    static long timestampOf(PoolStat v) {
        return v.timestampValue;
    }
}
