package com.lorlator.appl.course;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the entries the entry query of the transcript processor or of the entry writer selects, in its column order: learner,
 * transcript entry, content item, course, result and status code.
 */
class EntryMapper implements RowMapper<CourseEntry2> {

	final Object owner;

	EntryMapper(Object owner) {
		this.owner = owner;
	}

	@Override
	public CourseEntry2 mapRow(ResultSet rs) throws SQLException {
		// Columns are read by index 1 to 6, so the query must select them in this order. A NULL
		// status code reads as 0.
		return new CourseEntry2(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5), CourseStatus.fromCode(rs.getInt(6)));
	}
}
