package com.lorlator.dao.appl.rowmap2;

import com.lorlator.db.RowMapper;
import com.lorlator.appl.quiz.Assessment;

import java.sql.ResultSet;
import java.sql.SQLException;

class StatusRowMapper implements RowMapper<Assessment> {

    StatusRowMapper(GradeRecorder gradeRecorder2) {
        this.owner = gradeRecorder2;
    }

    @Override
    public final Assessment mapRow(ResultSet rs) throws SQLException {
        return Assessment.fromCode(rs.getInt(1));
    }
    final GradeRecorder owner;
}
