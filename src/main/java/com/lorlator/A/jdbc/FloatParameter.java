/*
 * Binds a Float, possibly null, to one placeholder of a prepared statement; equality and hash
 * follow the wrapped value.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A float bound to a placeholder.
 */
public final class FloatParameter extends SqlParameter {

    private final Float value;

    public FloatParameter(final Float value) {
        this.value = value;
    }

    @Override
    public void setValue(final PreparedStatement ps, final int idx) throws SQLException {
        if (this.value == null) {
            // REAL is the JDBC type code for a single precision float; the branch also keeps
            // setFloat from unboxing null.
            ps.setNull(idx, Types.REAL);
        } else {
            ps.setFloat(idx, this.value);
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
        // Compares through Float.equals, so two NaN values match while 0.0f and -0.0f differ.
        return obj instanceof FloatParameter && java.util.Objects.equals((((FloatParameter) obj).value), this.value);
    }
}
