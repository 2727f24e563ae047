/*
 * Maps one row to an Item from its first six columns in a fixed order: index, key, rank, weight,
 * ratio, type. ItemMultimapCollector and TimedItemRowMapper read the same leading columns.
 */
package com.lorlator.dao.appl.records;

import com.lorlator.appl.ap.assessment.Item;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ItemRowMapper implements RowMapper<Item> {

    @Override
    public final Item mapRow(ResultSet rs) throws SQLException {
        int index = rs.getInt(1);
        String key = rs.getString(2);
        int rank = rs.getInt(3);
        float weight = rs.getFloat(4);
        float ratio = rs.getFloat(5);
        int type = rs.getInt(6);
        return new Item(index, key, rank, weight, ratio, type);
    }
}
