/*
 * Builds a session object from the current row of a result set by reading columns 1 to 11 by
 * position. The query's select list must therefore keep exactly this order. Text columns are
 * converted through the duration parser, the lesson status lookup and the course status lookup.
 */
package com.lorlator.adapters.virtualclassroom.assessment;

import com.lorlator.adapters.virtualclassroom.assessment.model.tracking.AiccSession;
import com.lorlator.aicc.runtime.types.DurationFormatter;
import com.lorlator.aicc.runtime.types.LessonStatus;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class SessionRowMapper
implements RowMapper<AiccSession> {
    final PostAction owner;

    SessionRowMapper(PostAction postAction) {
        this.owner = postAction;
    }

    @Override
    public final AiccSession mapRow(ResultSet resultSet) throws SQLException {
        String sessionId = resultSet.getString(1);
        // By JDBC rules getInt returns 0 for SQL NULL, so a missing attempt becomes 0. The same
        // holds for column 11 below.
        int attempt = resultSet.getInt(2);
        // The duration is stored as text and parsed here, not read as a numeric column.
        DurationFormatter duration = DurationFormatter.parse(resultSet.getString(3));
        String lessonLocation = resultSet.getString(4);
        String score = resultSet.getString(5);
        String statusCode = resultSet.getString(6);
        Timestamp timestamp = resultSet.getTimestamp(7);
        String suspendData = resultSet.getString(8);
        String entry = resultSet.getString(9);
        String credit = resultSet.getString(10);
        int courseStatusCode = resultSet.getInt(11);
        // Status text and the course status code are turned into enum values only at this point,
        // after all columns have been read.
        return new AiccSession(sessionId, attempt, duration, lessonLocation, score, LessonStatus.fromString(statusCode), timestamp, suspendData, entry, credit, CourseStatus.fromValue(courseStatusCode));
    }
}
