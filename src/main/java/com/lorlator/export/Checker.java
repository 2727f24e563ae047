package com.lorlator.export;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Trace hooks of the export records' comparisons.
 */
final class Checker
{
    private static final Logger LOG = LoggerFactory.getLogger(Checker.class);

    private Checker()
    {
    }

    /**
     * Marks the start of a comparison in the trace.
     */
    static void checkState()
    {
        // Written only at trace level, so nothing appears unless that level is on.
        LOG.trace("comparing export records");
    }

    /**
     * Writes a trace line with the given label.
     */
    static void trace(final String label)
    {
        // The label is logged as given; no arguments are filled into it.
        LOG.trace(label);
    }
}
