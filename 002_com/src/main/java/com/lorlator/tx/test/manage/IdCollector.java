/*
 * Row processor that parses each row's first column as an integer and appends it to two
 * caller-supplied lists.
 */
package com.lorlator.tx.test.manage;

import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

final class IdCollector implements RowProcessor {
    final List allIds;
    final List ids;

    /**
     * The first argument becomes ids and the second allIds; passing one list twice adds every id
     * to it twice.
     */
    IdCollector(List list, List list2) {
        this.ids = list;
        this.allIds = list2;
    }

    @Override
    public void processRow(ResultSet data) throws SQLException {
        // Integer.valueOf throws NumberFormatException when the column is null or not a decimal
        // integer.
        Integer id = Integer.valueOf(data.getString(1));
        this.ids.add(id);
        this.allIds.add(id);
    }
}
