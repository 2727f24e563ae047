/*
 * Maps each row to a Pair of the column 1 string and the column 2 int; a SQL NULL in column 2
 * becomes 0, as getInt returns.
 */
package com.lorlator.dao.appl.course;

import com.lorlator.db.RowMapper;
import com.lorlator.util.Pair;

import java.sql.ResultSet;
import java.sql.SQLException;

class PairRowMapper implements RowMapper<Pair<String, Integer>> {
    final CourseHelper owner;

    PairRowMapper(CourseHelper owner) {
        this.owner = owner;
    }

    @Override
    public final Pair<String, Integer> mapRow(ResultSet rs) throws SQLException {
        String name = rs.getString(1);
        int value = rs.getInt(2);
        return new Pair<>(name, value);
    }
}
