package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;
import com.lorlator.selection.model.JobProfile;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a job profile that names a competency.
 */
public class ProfileRowMapper implements RowMapper<JobProfile> {

	@Override
	public JobProfile mapRow(ResultSet rs) throws SQLException {
		// Positional: the query's first two columns go to the JobProfile constructor in its own
		// argument order.
		return new JobProfile(rs.getString(1), rs.getString(2));
	}
}
