/*
 * Builds a job profile from the current row by column name: code and title through the
 * constructor, then description, type, level and category through setters, and two flags.
 */
package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;
import com.lorlator.selection.model.JobProfile;
import com.lorlator.util.BooleanText;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a job profile row (job_profiles): its name, texts and flags.
 */
public class RecordMapper implements RowMapper<JobProfile> {

	@Override
	public JobProfile mapRow(ResultSet rs) throws SQLException {
		JobProfile profile = new JobProfile(rs.getString("code"), rs.getString("title"));
		profile.setDescription(rs.getString("description"));
		profile.setType(rs.getString("profile_type"));
		profile.setLevel(rs.getString("profile_level"));
		profile.setCategory(rs.getString("category"));
		// The inactive and hidden columns hold text, so each is turned into a boolean by
		// BooleanText.isTrue before it is set.
		profile.inactive = BooleanText.isTrue(rs.getString("inactive"));
		profile.hidden = BooleanText.isTrue(rs.getString("hidden"));
		return profile;
	}
}
