/*
 * Turns the integer code in the first column of each row into an AttemptStatus through
 * AttemptStatus.fromCode, reading nothing else from the row.
 */
package com.lorlator.dao.appl.rowmap2;

import com.lorlator.db.RowMapper;
import com.lorlator.appl.assessment.AttemptStatus;

import java.sql.ResultSet;
import java.sql.SQLException;

class StatusRowMapper implements RowMapper<AttemptStatus> {

    StatusRowMapper(GradeRecorder gradeRecorder2) {
        this.owner = gradeRecorder2;
    }

    @Override
    public final AttemptStatus mapRow(ResultSet rs) throws SQLException {
        return AttemptStatus.fromCode(rs.getInt(1));
    }
    final GradeRecorder owner;
}
