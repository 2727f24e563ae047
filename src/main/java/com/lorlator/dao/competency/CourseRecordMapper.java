package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the entry of a user's course; where the row is assumed to exist, an entry without a
 * learning id is still returned.
 */
public class CourseRecordMapper implements RowMapper<CourseRecord> {

	private final boolean assumeRowExists;

	public CourseRecordMapper(boolean assumeRowExists) {
		this.assumeRowExists = assumeRowExists;
	}

	@Override
	public CourseRecord mapRow(ResultSet rs) throws SQLException {
		String learningId = rs.getString(2);
		// A row without a learning id maps to null unless the row is assumed to exist. In that
		// case the entry carries a null learning id, so callers must handle both.
		if (learningId == null && !assumeRowExists) {
			return null;
		}
		return new CourseRecord(rs.getString(1), learningId, rs.getString(3));
	}
}
