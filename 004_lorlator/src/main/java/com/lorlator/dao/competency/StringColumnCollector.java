/*
 * Row callback that adds the first column of each row, read as a string, to a set supplied by the
 * caller, so repeated values are kept once.
 */
package com.lorlator.dao.competency;

import com.lorlator.db.RowProcessor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Set;

final class StringColumnCollector implements RowProcessor {
    final Set values;

    StringColumnCollector (Set values) {
        this.values = values;
    }

    @Override
    public final void processRow (ResultSet rs) throws SQLException {
        // JDBC column indexes start at 1, so this reads the first column.
        values.add(rs.getString(1));
    }
}
