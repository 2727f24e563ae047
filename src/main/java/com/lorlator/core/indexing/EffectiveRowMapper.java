package com.lorlator.core.indexing;

import com.lorlator.core.enrollment.CourseRecord;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the effective course records of the items' rules with, after them, the item they are read
 * for and whether each is selected.
 */
class EffectiveRowMapper implements com.lorlator.db.RowMapper<CourseRecord> {

	EffectiveRowMapper(RecordLoader loader) {
	}

	@Override
	public CourseRecord mapRow(ResultSet rs) throws SQLException {
		CourseRecord read = RecordLoader.readRow(rs);
		// Copies the columns readRow read and adds item_id, which the record constructor takes
		// last.
		CourseRecord record = new CourseRecord(read.sectionId, read.userId, read.courseId, read.sessionId, read.statusCode, read.page,
				read.score, read.acquiredDate, read.catalogId, read.passStatus, read.comment, rs.getString("item_id"));
		// endTime is no constructor argument, so it is copied separately.
		record.endTime = read.endTime;
		// SQL NULL in selected reads as false.
		record.setSelected(rs.getBoolean("selected"));
		return record;
	}
}
