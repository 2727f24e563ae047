package com.lorlator.core.indexing;

import com.lorlator.core.enrollment.CourseRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the course records of the items' rules.
 */
class RowMapper implements com.lorlator.db.RowMapper<CourseRecord> {

	RowMapper(RecordLoader loader) {
	}

	@Override
	public CourseRecord mapRow(ResultSet rs) throws SQLException {
		// The column mapping lives in RecordLoader.readRow; this only adapts it to the mapper
		// interface.
		return RecordLoader.readRow(rs);
	}
}
