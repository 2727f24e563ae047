package com.lorlator.db.params;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/** Update callback that performs an update and returns the number of rows affected */
final class UpdateCallback implements PreparedStatementCallback2<Integer> {
    /** Execute the update and return the affected row count */
    @Override
    public Integer doInStatement(PreparedStatement ps, final ResultSet rs)
            throws SQLException {
        return ps.executeUpdate();
    }
    /** Reset any handler state for reuse */
    @Override
    public void reset() {
        // nothing to reset
    }
}
