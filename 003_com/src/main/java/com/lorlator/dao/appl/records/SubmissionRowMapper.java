/*
 * Maps one row's seven columns to a Submission, always passing the defaultValue given at
 * construction as the first constructor argument, so every row mapped by one instance shares it.
 */
package com.lorlator.dao.appl.records;

import com.lorlator.appl.ap.assessment.Submission;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class SubmissionRowMapper implements RowMapper<Submission> {
    final String defaultValue;
    final SubmissionContext context;

    SubmissionRowMapper(SubmissionContext context, String defaultValue) {
        this.context = context;
        this.defaultValue = defaultValue;
    }

    @Override
    public final Submission mapRow(ResultSet rs) throws SQLException {
        String title = rs.getString(1);
        // Column 2 is read through ResultSetReader.readBoolean rather than getBoolean. The
        // timestamp columns come back null for SQL NULL, as JDBC specifies.
        boolean sync = ResultSetReader.readBoolean(rs, 2);
        Timestamp dueTime = rs.getTimestamp(3);
        Timestamp startTime = rs.getTimestamp(4);
        String remark = rs.getString(5);
        Timestamp createdTime = rs.getTimestamp(6);
        Timestamp modifiedTime = rs.getTimestamp(7);
        return new Submission(this.defaultValue, title, sync, dueTime, startTime, remark, createdTime, modifiedTime);
    }
}
