/*
 * Collects the first column of each result row as an Integer into two caller-supplied lists, so
 * both grow in step.
 */
package com.lorlator.exam.question;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class IdCollector implements RowProcessor {
    final List ids;
    final List backupIds;

    IdCollector(List ids, List backupIds) {
        this.ids = ids;
        this.backupIds = backupIds;
    }

    @Override
    public final void processRow(ResultSet row) throws SQLException {
        // Column 1 is read as text and parsed; non-numeric or null values throw
        // NumberFormatException.
        ids.add(Integer.valueOf(row.getString(1)));
        backupIds.add(Integer.valueOf(row.getString(1)));
    }
}
