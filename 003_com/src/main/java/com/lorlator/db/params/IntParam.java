/*
 * Wraps a primitive int as an immutable parameter that is bound with setInt and printed as its
 * decimal text; it has no way to bind SQL NULL.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class IntParam extends QueryParam {

    private final int value;

    /**
     * Unboxes at once, so a null Integer throws NullPointerException here.
     */
    public IntParam(final Integer value) {
        this(value.intValue());
    }

    public IntParam(final int value) {
        this.value = value;
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int position) throws SQLException {
        ps.setInt(position, value);
    }

    @Override
    public final String toString() {
        return Integer.toString(value);
    }
}
