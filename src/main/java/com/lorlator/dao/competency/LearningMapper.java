package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a learning item of a job profile (job_profile_learnings); level and remarks only with
 * the details.
 */
public class LearningMapper implements RowMapper<Learning> {

	private final boolean details;

	public LearningMapper(boolean details) {
		this.details = details;
	}

	@Override
	public Learning mapRow(ResultSet rs) throws SQLException {
		Learning learning = new Learning();
		// Columns are read by name, so the query must return learning_id and learning_type.
		learning.learningId = rs.getString("learning_id");
		learning.learningType = rs.getString("learning_type");
		// Without details, level and remarks stay null and those columns need not be in the query.
		if (details) {
			learning.level = rs.getString("level");
			learning.remarks = rs.getString("remarks");
		}
		return learning;
	}
}
