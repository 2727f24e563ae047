package com.lorlator.dao.jobprofile;

import com.lorlator.db.RowMapper;
import com.lorlator.s.compare.Page;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a job profile page with its details: id, name, title, description and summary.
 */
public class JobProfileDetailRowMapper implements RowMapper<Page> {

	@Override
	public Page mapRow(ResultSet rs) throws SQLException {
		// Columns 1 to 3 are read by JobProfileRowMapper, so the select list must begin with id,
		// name and title.
		Page page = new JobProfileRowMapper().mapRow(rs);
		page.description = rs.getString(4);
		page.setSummary(rs.getString(5));
		return page;
	}
}
