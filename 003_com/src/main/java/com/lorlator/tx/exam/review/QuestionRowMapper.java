/*
 * Maps each row to a QuestionRecord built from the first six columns, read by position: question
 * id, sid, title and order, then score and max as floats.
 */
package com.lorlator.tx.exam.review;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

class QuestionRowMapper implements RowMapper<QuestionRecord> {

    final RegradeFlags dao;

    QuestionRowMapper(RegradeFlags dao) {
        this.dao = dao;
    }

    @Override
    public final QuestionRecord mapRow(ResultSet rs) throws SQLException {

        final int qid = rs.getInt(1);
        final int sid = rs.getInt(2);
        final String title = rs.getString(3);
        final int order = rs.getInt(4);
        // JDBC getFloat returns 0 for SQL NULL, so a missing score or max reads as 0.
        final float score = rs.getFloat(5);
        final float max = rs.getFloat(6);

        return new QuestionRecord(qid, sid, title, order, score, max);
    }

}
