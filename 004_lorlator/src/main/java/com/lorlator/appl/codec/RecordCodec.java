/*
 * Reuses JsonSerde's JSON conversion for MetricSample and adds a minimum built from
 * Integer.MIN_VALUE and the sentinel, plus a default of 0 and null.
 */
package com.lorlator.appl.codec;

import com.lorlator.appl.serde.JsonSerde;

/**
 * Codec for MetricSample values.
 */
public class RecordCodec extends JsonSerde<MetricSample> {

    private static final String sentinel = "";

    public RecordCodec() {
        super(MetricSample.class);
    }

    @Override
    public MetricSample minValue() {
        return new MetricSample(Integer.MIN_VALUE, sentinel);
    }

    @Override
    public MetricSample defaultValue() {
        return new MetricSample(0, null);
    }
}
