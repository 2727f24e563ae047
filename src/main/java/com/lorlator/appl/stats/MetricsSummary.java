package com.lorlator.appl.stats;

/**
 * The figures of a metrics row: lowest and highest score with their average, attempts and passes
 * with their weight, and the failed and incomplete counts.
 */
public interface MetricsSummary
{
    /**
     * Wrapper types, so an implementation can answer null for a figure it lacks.
     */
    Integer getMinimum( );

    Integer getMaximum( );

    Float getAverage( );

    Integer getAttempts( );

    Integer getPassed( );

    Float getWeight( );

    Integer getFailed( );

    Integer getIncomplete( );
}
