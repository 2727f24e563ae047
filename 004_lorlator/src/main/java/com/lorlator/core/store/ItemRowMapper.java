package com.lorlator.core.store;

import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Copy one Item2 selection into a fresh Item2.  Expects columns 1 to 4
 * in this order: code, title, description, id; the modified timestamp
 * is read by column name.
 */
class ItemRowMapper implements RowMapper<Item2> {
    final ItemQuery owner;

    ItemRowMapper(ItemQuery owner) {
        this.owner = owner;
    }

    @Override
    public Item2 mapRow(ResultSet set) throws SQLException {
        Item2 row = new Item2();
        row.code = set.getString(1).trim();
        row.title = ResultSetReader.readString(set, 2);
        row.description = set.getString(3);
        row.id = set.getString(4);
        row.modified = set.getTimestamp(
            "".intern());
        return row;
    }
}
