/*
 * Builds one ScoreRecord per row from two int ids in the first two columns and a float score in
 * the third.
 */
package com.lorlator.tx.exam.review;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class StatRowMapper implements RowMapper<ScoreRecord> {
    final RegradeFlags dao;

    StatRowMapper(RegradeFlags dao) {
        this.dao = dao;
    }

    @Override
    public final ScoreRecord mapRow(ResultSet rs) throws SQLException {

        int firstId = rs.getInt(1);
        int secondId = rs.getInt(2);
        // A NULL score reads as 0.
        float score = rs.getFloat(3);
        return new ScoreRecord(firstId, secondId, score);
    }

}
