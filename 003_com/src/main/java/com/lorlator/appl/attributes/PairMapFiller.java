/*
 * Puts each row into the shared map as column 1 mapped to a Pair of column 2 and column 3 as an
 * int; a repeated key replaces the earlier entry, and a SQL NULL in column 3 is stored as 0.
 */
package com.lorlator.appl.attributes;

import com.lorlator.db.RowProcessor;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

class PairMapFiller implements RowProcessor {

    final Map rowsByKey;
    final AttributeOwner owner;

    PairMapFiller(AttributeOwner owner, Map rowsByKey) {
        this.owner = owner;
        this.rowsByKey = rowsByKey;
    }

    @Override
    public void processRow(ResultSet resultSet)
        throws SQLException {
        rowsByKey.put(resultSet.getString(1), Pair.of(resultSet.getString(2), resultSet.getInt(3)));
    }
}
