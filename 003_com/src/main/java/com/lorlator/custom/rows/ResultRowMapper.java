/*
 * Converts each result-set row into a list of strings by handing it to the owning RowReader's
 * readRow.
 */
package com.lorlator.custom.rows;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

class ResultRowMapper implements RowMapper<List<String>> {

    final RowReader owner;

    ResultRowMapper(RowReader owner) {
        this.owner = owner;
    }

    /**
     * Declared final so subclasses keep this delegation.
     */
    @Override
    public final List<String> mapRow(ResultSet rs) throws SQLException {
        return owner.readRow(rs);
    }
}
