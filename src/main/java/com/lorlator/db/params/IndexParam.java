/*
 * Holds one int fixed at construction, binds it with setInt at the caller's 1-based position, and
 * shows it in decimal when a parameter array is printed.
 */
package com.lorlator.db.params;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** A position or sequence number bound as an int. */
public final class IndexParam extends QueryParam {

    private final int index;

    public IndexParam(final int index) {
        this.index = index;
    }

    @Override
    public final void setValue(final PreparedStatement ps, final int position) throws SQLException {
        ps.setInt(position, index);
    }

    @Override
    public final String toString() {
        return Integer.toString(index);
    }
}
