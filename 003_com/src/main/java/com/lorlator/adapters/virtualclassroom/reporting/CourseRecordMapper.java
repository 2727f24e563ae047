/*
 * Maps one row of a learner query into a LearnerRecord, reading eleven columns by position and
 * converting two text columns and one numeric code into status types.
 */
package com.lorlator.adapters.virtualclassroom.reporting;

import com.lorlator.adapters.virtualclassroom.tracking.model.LearnerRecord;
import com.lorlator.aicc.model.status.AttemptStatus;
import com.lorlator.aicc.model.status.CompletionMapper;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class CourseRecordMapper implements RowMapper<LearnerRecord> {
    final PatchStep parent;

    CourseRecordMapper(PatchStep parent) {
        this.parent = parent;
    }

    @Override
    public final LearnerRecord mapRow(ResultSet resultSet) throws SQLException {
        String string = resultSet.getString(1);
        int integer = resultSet.getInt(2);
        CompletionMapper functionEnum = CompletionMapper.parse(resultSet.getString(3));
        String string_1 = resultSet.getString(4);
        String string_2 = resultSet.getString(5);
        String string_3 = resultSet.getString(6);
        Timestamp timestamp = resultSet.getTimestamp(7);
        String string_4 = resultSet.getString(8);
        String string_5 = resultSet.getString(9);
        String string_6 = resultSet.getString(10);
        int integer_1 = resultSet.getInt(11);
        // Column 6 is parsed as the attempt status and column 11 as the course status code; the
        // constructor argument order mirrors the column order.
        LearnerRecord learnerRecord = new LearnerRecord(string, integer, functionEnum, string_1, string_2, AttemptStatus.parse(string_3), timestamp, string_4, string_5, string_6, CourseStatus.fromCode(integer_1));
        return learnerRecord;
    }
}
