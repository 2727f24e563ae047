/*
 * Maps one result-set row to a CourseRow by reading nine columns in fixed positions: offering
 * code, course code, level, course id, offering date, modification time, and the creator's first,
 * middle and last name. The creator name and offering code are set after construction.
 */
package com.lorlator.appl.course;

import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

class CourseRowMapper implements RowMapper<CourseRow> {
    final KeyedBean owner;

    CourseRowMapper(final KeyedBean outer) {
        owner = outer;
    }

    @Override
    public CourseRow mapRow(final ResultSet resultSet)
        throws SQLException {
        // A one-element array serves as the column cursor; each read uses the current index and
        // then advances it, so the query's select order must match these reads exactly.
        final int[] i = {1};

        final String offeringCode = resultSet.getString(i[0]++);
        final String courseCode = resultSet.getString(i[0]++);
        // A SQL NULL level comes back from getInt as 0.
        final int level = resultSet.getInt(i[0]++);
        final String courseId = resultSet.getString(i[0]++);
        final String offeringDate = resultSet.getString(i[0]++);
        final Timestamp modifiedTimestamp = resultSet.getTimestamp(i[0]++);
        final String creatorFirstName = resultSet.getString(i[0]++);
        final String creatorMiddleName = resultSet.getString(i[0]++);
        final String creatorLastName = resultSet.getString(i[0]++);
        // The three name columns are combined into one UserName, in the order first, middle, last.
        final UserName creatorName = new UserName(creatorFirstName, creatorMiddleName, creatorLastName);

        final CourseRow courseRow = new CourseRow(courseCode, level, courseId, offeringDate, modifiedTimestamp);

        courseRow.setCreatorName(creatorName);
        courseRow.setOfferingCode(offeringCode);

        return courseRow;
    }
}
