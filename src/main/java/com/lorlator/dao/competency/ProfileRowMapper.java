package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;
import com.lorlator.selection.model.ProfileEntry;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a job profile that names a competency.
 */
public class ProfileRowMapper implements RowMapper<ProfileEntry> {

	@Override
	public ProfileEntry mapRow(ResultSet rs) throws SQLException {
		return new ProfileEntry(rs.getString(1), rs.getString(2));
	}
}
