/*
 * Maps each row to its first column as a string, one value per row. A SQL NULL gives null.
 */
package com.lorlator.tx.exam.review;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class StringRowMapper implements RowMapper<String> {
    final RegradeFlags dao;

    StringRowMapper(RegradeFlags dao) {
        this.dao = dao;

    }

    @Override
    public final String mapRow(ResultSet rs) throws SQLException {

        return rs.getString(1);
    }

}
