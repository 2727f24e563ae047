/*
 * Holds a primitive long fixed at construction, binds it with setLong at the given position and
 * prints its decimal text; the class is not final, but both of its overrides are.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LongParam extends QueryParam {

    private final long value;

    public LongParam(final long id) {
        this.value = id;
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int position) throws SQLException {
        ps.setLong(position, value);
    }

    @Override
    public final String toString() {
        return Long.toString(value);
    }
}
