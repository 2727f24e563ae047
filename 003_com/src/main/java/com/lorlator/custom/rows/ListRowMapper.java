/*
 * Maps each result-set row to a list of strings by handing it to the owning RowReader's readRow.
 */
package com.lorlator.custom.rows;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class ListRowMapper implements RowMapper<List<String>> {

    final RowReader owner;

    ListRowMapper(RowReader owner) {
        this.owner = owner;
    }

    /**
     * Final, so subclasses cannot bypass the owner's readRow.
     */
    @Override
    public final List<String> mapRow(ResultSet rs) throws SQLException {
        return owner.readRow(rs);
    }
}
