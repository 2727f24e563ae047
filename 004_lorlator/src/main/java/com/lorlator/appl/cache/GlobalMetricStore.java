/*
 * Extends MetricStore so that, while the shared-stats setting is on, every recorded metric is also
 * mirrored into StatRegistry's global entries and reads come back from those entries; with the
 * setting off it behaves like the inherited store. Each override calls super first, so the
 * inherited state is always updated whatever the setting.
 */
package com.lorlator.appl.cache;

import com.lorlator.appl.codec.RuntimeFlags;
import com.lorlator.config.app.AppSettings;

import java.util.Optional;

public class GlobalMetricStore extends MetricStore {

    @Override
    public long total() {
        // With shared stats on, the global timer wins, then the session timer, then the inherited
        // total; the cast requires whichever timer value is chosen to be a Long.
        return AppSettings.getInstance().isSharedStatsEnabled()
                ? (Long) Optional.ofNullable(StatRegistry.globalTimer().value()).orElse(
                Optional.ofNullable(StatRegistry.sessionTimer().value()).orElse(total))
                : total;
    }

    @Override
    void record(int metricCode) {
        super.record(metricCode);
        if (AppSettings.getInstance().isSharedStatsEnabled()) {
            StatRegistry.globalStat(metricCode).update(1);
        }
    }

    @Override
    void recordPeak(int metricCode) {
        super.recordPeak(metricCode);
        if (!AppSettings.getInstance().isSharedStatsEnabled()) return;
        // Slot METRIC_73 holds a running maximum: with 5 stored, code 8 replaces it and code 3
        // leaves 5.
        final RuntimeFlags flags = StatRegistry.globalStat(MetricsHub.METRIC_73);
        if (metricCode > (Integer) flags.get()) {
            flags.update(metricCode);
        }
    }

    @Override
    void recordLow(int metricCode) {
        super.recordLow(metricCode);
        if (!AppSettings.getInstance().isSharedStatsEnabled()) return;
        // Applies the same greater-than test to slot METRIC_74, so a code is stored only when it
        // exceeds the current value.
        final RuntimeFlags flags = StatRegistry.globalStat(MetricsHub.METRIC_74);
        if (metricCode > (Integer) flags.get()) {
            flags.update(metricCode);
        }
    }

    @Override
    public int value(int metricCode) {
        // The shared branch reads the live global entry; otherwise the value comes from the
        // inherited defaults map.
        return AppSettings.getInstance().isSharedStatsEnabled()
                ? (Integer) StatRegistry.globalStat(metricCode).get()
                : defaults.get(metricCode);
    }
}
