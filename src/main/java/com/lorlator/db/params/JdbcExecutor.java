package com.lorlator.db.params;

import com.lorlator.db.QueryParam;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The run settings and the log of the statements {@link QueryRunner} runs.
 */
public final class JdbcExecutor {

    private static final Logger LOG = LoggerFactory.getLogger(JdbcExecutor.class);

    /**
     * The class only has static members, so any attempt at an instance fails, reflection included.
     */
    private JdbcExecutor() {
        throw new AssertionError();
    }

    /** Whether row loops stop after the first row: they read every row. */
    public static boolean stopAfterFirst() {
        return false;
    }

    /** Whether row loops go on past the first row. */
    public static boolean continueAfterFirst() {
        return !stopAfterFirst();
    }

    /** Names the database a connection is on, for the log. */
    public static String logContext(final Connection connection) {
        // Every path returns a string and never throws, so building the log context cannot make
        // the run itself fail.
        if (connection == null) {
            return "";
        }
        try {
            final String catalog = connection.getCatalog();
            // A driver without catalogs gives null here; it is logged as an empty string.
            return catalog == null ? "" : catalog;
        } catch (final SQLException e) {
            return "";
        }
    }

    public static void logParams(final String context, final String sql, final String label, final QueryParam[] params) {
        // Arrays.toString calls each parameter's toString, so it runs only when debug output is
        // on.
        if (LOG.isDebugEnabled()) {
            LOG.debug("{} [{}]: {} {}", label, context, sql, Arrays.toString(params));
        }
    }

    public static void logError(final String context, final String sql, final String label, final SQLException e) {
        // The placeholders use the first three arguments, so SLF4J takes the trailing exception as
        // the throwable and logs its stack trace.
        LOG.error("{} [{}] failed: {}", label, context, sql, e);
    }
}
