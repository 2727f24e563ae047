package com.lorlator.A.jdbc;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Result set extractors that answer yes or no.
 */
public final class ConnectionSource {

    /** Whether the query found any row. */
    public static final ResultSetExtractor<Boolean> EXISTS = rs -> Boolean.valueOf(rs.next());

    /** Whether the query found any row. */
    public static final ResultSetExtractor<Boolean> HAS_ROW = EXISTS;

    /** Whether the query found any row. */
    public static final ResultSetExtractor<Boolean> HAS_ROWS = EXISTS;

    /** The first column of the first row read as a flag; false where there is no row. */
    public static final ResultSetExtractor<Boolean> BOOLEAN = rs -> Boolean.valueOf(rs.next() && isTrue(rs));

    /** The first column of the first row read as a flag; false where there is no row. */
    public static final ResultSetExtractor<Boolean> BOOLEAN_RESULT = BOOLEAN;

    /** The first column of the first row read as a flag; false where there is no row. */
    public static final ResultSetExtractor<Boolean> BOOLEAN_HANDLER = BOOLEAN;

    private ConnectionSource() {
    }

    /**
     * A flag column holds Y/N (or T/F, 1/0, true/false) text, or a number.
     */
    static boolean isTrue(final ResultSet rs) throws SQLException {
        final String text = rs.getString(1);
        // SQL NULL reads as false.
        if (text == null) {
            return false;
        }
        final String value = text.trim();
        // Only Y, T or true in any case, or exactly 1, count as true once spaces are trimmed.
        // Other text or numbers, such as N, 0, 2 or 1.0, are false.
        return "Y".equalsIgnoreCase(value) || "T".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value)
                || "1".equals(value);
    }
}
