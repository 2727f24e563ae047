/*
 * Binds SQL NULL with a fixed JDBC type code; the code is all it holds, so two instances are equal
 * exactly when their codes match.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * SQL NULL of a given type (one of {@link java.sql.Types}) bound to a placeholder.
 */
public final class NullArgument extends SqlParameter {

    private final int sqlType;

    public NullArgument(final int sqlType) {
        this.sqlType = sqlType;
    }

    @Override
    public void setValue(final PreparedStatement ps, final int idx) throws SQLException {
        ps.setNull(idx, this.sqlType);
    }

    @Override
    public String toString() {
        // Prints NULL whatever the type code, so a logged parameter list shows it as NULL.
        return "NULL";
    }

    @Override
    public int hashCode() {
        // The type code serves as hash, in line with equals.
        return this.sqlType;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof NullArgument && ((NullArgument) obj).sqlType == this.sqlType;
    }
}
