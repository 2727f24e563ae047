/*
 * Binds a Double, possibly null, to one placeholder of a prepared statement; equality and hash
 * follow the wrapped value.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A double bound to a placeholder.
 */
public final class DoubleParameter extends SqlParameter {

    private final Double value;

    public DoubleParameter(final Double value) {
        this.value = value;
    }

    @Override
    public void setValue(final PreparedStatement ps, final int idx) throws SQLException {
        if (this.value == null) {
            // A null value becomes SQL NULL typed as DOUBLE, since unboxing null for setDouble
            // would throw NullPointerException.
            ps.setNull(idx, Types.DOUBLE);
        } else {
            ps.setDouble(idx, this.value);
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
        // Compares through Double.equals, so two NaN values match while 0.0 and -0.0 differ.
        return obj instanceof DoubleParameter && java.util.Objects.equals((((DoubleParameter) obj).value), this.value);
    }
}
