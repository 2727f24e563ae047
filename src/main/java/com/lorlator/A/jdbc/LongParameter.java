/*
 * Binds a Long, possibly null, to one placeholder of a prepared statement; equality and hash
 * follow the wrapped value.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A long bound to a placeholder.
 */
public final class LongParameter extends SqlParameter {

    private final Long value;

    public LongParameter(final Long value) {
        this.value = value;
    }

    @Override
    public void setValue(final PreparedStatement ps, final int idx) throws SQLException {
        if (this.value == null) {
            // A null value becomes SQL NULL typed as BIGINT, since unboxing null for setLong would
            // throw.
            ps.setNull(idx, Types.BIGINT);
        } else {
            ps.setLong(idx, this.value);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(this.value);
    }

    @Override
    public boolean equals(final Object obj) {
        // Objects.equals uses Long.equals, so two wrappers of 1000L match by value even when they
        // are different boxes.
        return obj instanceof LongParameter && java.util.Objects.equals((((LongParameter) obj).value), this.value);
    }
}
