/*
 * Wraps a primitive float as an immutable query parameter that binds itself with setFloat at the
 * position the caller supplies, and prints as the plain decimal text from Float.toString.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class FloatParam extends QueryParam {

    private final float value;

    public FloatParam(final float value) {
        this.value = value;
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int position) throws SQLException {
        ps.setFloat(position, value);
    }

    @Override
    public final String toString() {
        return Float.toString(value);
    }
}
