package com.lorlator.appl.codec;

/**
 * A named metric value, such as the largest value recorded and the name it was recorded under.
 */
public record MetricSample(int value, String name) {
}
