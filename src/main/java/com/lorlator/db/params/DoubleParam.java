/*
 * Holds one double, binds it with setDouble at the parameter position the caller gives, and prints
 * it as that number.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class DoubleParam extends QueryParam {

    private final double value;

    public DoubleParam(final double value) {
        this.value = value;
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int position) throws SQLException {
        // The position is JDBC's 1-based parameter index.
        ps.setDouble(position, value);
    }

    @Override
    public final String toString() {
        return Double.toString(value);
    }
}
