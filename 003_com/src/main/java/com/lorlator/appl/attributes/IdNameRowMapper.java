/*
 * Maps the current row to an IdNameRow from column 1 as an int and column 2 as a string; a SQL
 * NULL id becomes 0.
 */
package com.lorlator.appl.attributes;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

final class IdNameRowMapper implements RowMapper<IdNameRow> {

    @Override
    public final IdNameRow mapRow(ResultSet resultSet) throws SQLException {
        return new IdNameRow(resultSet.getInt(1), resultSet.getString(2));
    }
}
