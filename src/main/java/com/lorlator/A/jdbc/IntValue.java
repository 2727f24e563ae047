/*
 * Binds a primitive int to one placeholder; having no null state, it always binds a number, and
 * two instances are equal exactly when their ints are.
 */
package com.lorlator.A.jdbc;

import com.lorlator.graph.SqlParameter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * An int bound to a placeholder.
 */
public final class IntValue extends SqlParameter {

    private final int value;

    public IntValue(final int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public void setValue(final PreparedStatement ps, final int idx) throws SQLException {
        ps.setInt(idx, this.value);
    }

    @Override
    public String toString() {
        return Integer.toString(this.value);
    }

    @Override
    public int hashCode() {
        // The int itself is the hash, which agrees with equals comparing that same int.
        return this.value;
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof IntValue && ((IntValue) obj).value == this.value;
    }
}
