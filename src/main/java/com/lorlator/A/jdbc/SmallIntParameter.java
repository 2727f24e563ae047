/*
 * Binds a short to one placeholder as SMALLINT; the int given is narrowed on construction, and
 * equality and hash use the narrowed value.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A small int (SMALLINT column) bound to a placeholder.
 */
public final class SmallIntParameter extends SqlParameter {

    private final short value;

    public SmallIntParameter(final int value) {
        // The cast keeps only the low 16 bits: 40000 becomes -25536, so SmallIntParameter(40000)
        // binds, prints and compares equal as -25536.
        this.value = (short) value;
    }

    @Override
    public void setValue(final PreparedStatement ps, final int idx) throws SQLException {
        ps.setShort(idx, this.value);
    }

    @Override
    public String toString() {
        return Short.toString(this.value);
    }

    @Override
    public int hashCode() {
        return this.value;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof SmallIntParameter && ((SmallIntParameter) obj).value == this.value;
    }
}
