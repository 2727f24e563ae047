/*
 * Mirrors GlobalMetricStore but writes to and reads from StatRegistry's per-session entries when
 * the shared-stats setting is on, and falls back to the inherited state otherwise. Every override
 * calls super first, so the inherited counters stay current in both modes.
 */
package com.lorlator.appl.cache;

import com.lorlator.appl.codec.RuntimeFlags;
import com.lorlator.config.app.AppSettings;

import java.util.Optional;

public class SessionMetricStore extends MetricStore {

    @Override
    public long total() {
        // Only the session timer is consulted, with the inherited total as fallback; the cast
        // requires the timer's value, when present, to be a Long.
        return AppSettings.getInstance().isSharedStatsEnabled()
                ? (Long) Optional.ofNullable(StatRegistry.sessionTimer().value()).orElse(total)
                : total;
    }

    @Override
    void record(int metricCode) {
        super.record(metricCode);
        if (AppSettings.getInstance().isSharedStatsEnabled()) {
            StatRegistry.sessionStat(metricCode).update(1);
        }
    }

    @Override
    void recordPeak(int metricCode) {
        super.recordPeak(metricCode);
        if (!AppSettings.getInstance().isSharedStatsEnabled()) return;
        // Slot METRIC_73 keeps the largest code seen this session: with 4 stored, 9 replaces it
        // and 2 does not.
        final RuntimeFlags flags = StatRegistry.sessionStat(MetricsHub.METRIC_73);
        if (metricCode > (Integer) flags.get()) {
            flags.update(metricCode);
        }
    }

    @Override
    void recordLow(int metricCode) {
        super.recordLow(metricCode);
        if (!AppSettings.getInstance().isSharedStatsEnabled()) return;
        // Uses the same greater-than test on slot METRIC_74, storing a code only when it is larger
        // than the current entry.
        final RuntimeFlags flags = StatRegistry.sessionStat(MetricsHub.METRIC_74);
        if (metricCode > (Integer) flags.get()) {
            flags.update(metricCode);
        }
    }

    @Override
    public int value(int metricCode) {
        // The shared branch reads the session entry directly; otherwise the value comes from the
        // inherited defaults map.
        return AppSettings.getInstance().isSharedStatsEnabled()
                ? (Integer) StatRegistry.sessionStat(metricCode).get()
                : defaults.get(metricCode);
    }
}
