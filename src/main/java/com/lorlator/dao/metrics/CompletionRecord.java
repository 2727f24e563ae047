package com.lorlator.dao.metrics;

/**
 * One completion as a metrics tally counts it: its lowest and highest score, its attempts and
 * passes, and whether it is flagged.
 */
public interface CompletionRecord
{
    /**
     * Boxed Integers, so an implementation may return null; unbox with care.
     */
    Integer getMinimum( );

    Integer getMaximum( );

    Integer getAttempts( );

    Integer getPassed( );

    boolean isFlagged( );
}
