/*
 * Holds two process-wide RuntimeFlags instances: one for MetricSample values, encoded with
 * RecordCodec, and one for Long values, encoded with LongCodec. Both are created once when the
 * class loads, and each getter always returns that same instance.
 */
package com.lorlator.appl.cache;

import com.lorlator.appl.codec.LongCodec;
import com.lorlator.appl.codec.MetricSample;
import com.lorlator.appl.codec.RecordCodec;
import com.lorlator.appl.codec.RuntimeFlags;

/**
 * The shared largest named value and the shared timestamp of the metrics hub.
 */
public final class MetricHolders {

    private static final RuntimeFlags<MetricSample> MAX = new RuntimeFlags<>(new RecordCodec());
    private static final RuntimeFlags<Long> TIME = new RuntimeFlags<>(new LongCodec());

    private MetricHolders() {
    }

    public static RuntimeFlags<MetricSample> maxHolder() {
        return MAX;
    }

    public static RuntimeFlags<Long> timeHolder() {
        return TIME;
    }
}
