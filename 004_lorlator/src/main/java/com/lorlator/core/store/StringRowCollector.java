package com.lorlator.core.store;

import com.lorlator.appl.enrollment3.DebugFlags;
import com.lorlator.db.RowProcessor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Group the first-column values of a result set into ranges of up to
 * 1000 rows.  Each range is a two-element String array holding its
 * first and last value; it is appended to the caller's list when the
 * range starts, and its second slot is updated as further rows arrive.
 */
class StringRowCollector implements RowProcessor {
    final ItemQuery owner;
    final List rows;
    String[] currentRow;   // range currently being filled
    int batchCount;        // rows in the current batch

    StringRowCollector(ItemQuery owner, List rows) {
        this.owner = owner;
        this.rows = rows;
        this.currentRow = null;
    }

    @Override
    public void processRow(ResultSet set) throws SQLException {
        boolean debugOn = DebugFlags.isEnabled();
        String first = set.getString(1);
        if (currentRow == null || batchCount == 1000) {
            currentRow = new String[] {first, first};
            rows.add(currentRow);
            batchCount = 1;
            // without the flag, the new range also goes through the update below
            if (debugOn) {
                return;
            }
        }
        currentRow[1] = first;
        ++batchCount;
    }
}
