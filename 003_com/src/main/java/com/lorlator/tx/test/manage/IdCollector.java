/*
 * Row callback that reads each row's first column as text, parses it to an Integer and appends
 * that same Integer to both lists, in row order.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class IdCollector implements RowProcessor
{
    final List ids;
    final List sink;

    IdCollector(List ids, List sink)
    {
        this.ids = ids;
        this.sink = sink;
    }

    @Override
    public void processRow(ResultSet rs) throws SQLException
    {
        String idStr = rs.getString(1);
        // Integer.valueOf throws NumberFormatException for null or non-numeric text, which ends
        // row processing.
        Integer id = Integer.valueOf(idStr);
        this.ids.add(id);
        this.sink.add(id);
    }
}
