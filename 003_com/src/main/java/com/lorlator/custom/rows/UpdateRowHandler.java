/*
 * Gathers rows read by a QueryRowLoader into the caller's list, adding an update-coded duplicate
 * after any row the loader flags.
 */
package com.lorlator.custom.rows;

import com.lorlator.db.RowProcessor;
import com.lorlator.persistence.ActionCode;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

class UpdateRowHandler implements RowProcessor {

    final List rows;
    final QueryRowLoader loader;

    UpdateRowHandler(QueryRowLoader owner, List rows) {
        this.loader = owner;
        this.rows = rows;
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException {
        // Copies readRow's result into a fresh ArrayList before storing it.
        List<String> row = new ArrayList<String>(this.loader.readRow(rs));
        this.rows.add(row);
        if (this.loader.needsUpdateRow(row)) {
            // A second copy keeps the stored original unchanged when column 0 is overwritten with
            // the update code.
            row = new ArrayList<String>(row);
            row.set(0, ActionCode.UPDATE_OPERATION.code());
            this.rows.add(row);
        }
    }
}
