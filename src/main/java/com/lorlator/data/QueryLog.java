package com.lorlator.data;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The log of how long statements take.
 */
public final class QueryLog {

    private static final Logger LOG = LoggerFactory.getLogger(QueryLog.class);

    /**
     * Throwing here stops even reflective construction of this holder of static methods.
     */
    private QueryLog() {
        throw new AssertionError();
    }

    /**
     * Logs the time since startNanos ({@link System#nanoTime()}) a statement took and the rows it read or changed.
     */
    public static void logTiming(final long startNanos, final String sql, final String label, final int rows) {
        // Checked first so nothing is computed when debug logging is off.
        if (LOG.isDebugEnabled()) {
            // toMillis truncates: 1,999,999 ns logs as 1 ms.
            final long millis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNanos);
            LOG.debug("{}: {} ms, {} rows: {}", label, millis, rows, sql);
        }
    }
}
