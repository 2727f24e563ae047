/*
 * Like ItemRowMapper, maps the first six columns to an Item, but also reads a timestamp from
 * column 7 and passes it along with a fixed 0 as the last constructor arguments.
 */
package com.lorlator.dao.appl.records;

import com.lorlator.appl.ap.assessment.Item;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

final class TimedItemRowMapper implements RowMapper<Item> {

    @Override
    public final Item mapRow(ResultSet rs) throws SQLException {
        int index = rs.getInt(1);
        String key = rs.getString(2);
        int rank = rs.getInt(3);
        float weight = rs.getFloat(4);
        float ratio = rs.getFloat(5);
        int type = rs.getInt(6);
        // Null when the column is SQL NULL.
        Timestamp endTime = rs.getTimestamp(7);
        return new Item(index, key, rank, weight, ratio, type, endTime, 0);
    }
}
