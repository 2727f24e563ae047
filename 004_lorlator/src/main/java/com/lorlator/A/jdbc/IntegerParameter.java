/*
 * Binds a possibly null Integer to a statement slot, using a typed INTEGER NULL when it is absent,
 * and renders it as plain decimal text or as an empty string for null.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

public class IntegerParameter extends SqlParameter {

    private final Integer value;

    public IntegerParameter(final Integer in) {
        this.value = in;
    }

    @Override
    public void setValue(final PreparedStatement ps, final int idx) throws SQLException {
        if (this.value == null) {
            ps.setNull(idx, Types.INTEGER);
        } else {
            ps.setInt(idx, this.value.intValue());
        }
    }

    @Override
    public final String toString() {
        return this.value != null ? Integer.toString(this.value) : "";
    }

}
