package com.lorlator.core.jdbc;

import com.lorlator.db.RowProcessor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * callback that groups the values of the 1st column into [first, last] pairs covering up to 1000 rows each
 */
class RowCollector implements RowProcessor {
    final List rows;
    String[] currentRow;
    int rowCount;
    final RecordStore ngcore;

    RowCollector(
            RecordStore ngcore,
            List                      rows) {
        this.ngcore = ngcore;
        this.rows = rows;
        this.currentRow = null;
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {
        String value = rs.getString(1);
        // if we are just starting, or the current pair already spans 1000 rows, start a new pair
        if (currentRow == null || rowCount == 1000) {
            currentRow = new String[]{value, value};
            rows.add(currentRow);
            rowCount = 1;
        } else {
            // otherwise extend the current pair up to this value
            currentRow[1] = value;
            rowCount++;
        }
    }
}
