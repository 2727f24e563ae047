package com.lorlator.dao.jobprofile;

import com.lorlator.db.RowMapper;
import com.lorlator.s.compare.Page;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a job profile page: its id, name and title.
 */
public class JobProfileRowMapper implements RowMapper<Page> {

	@Override
	public Page mapRow(ResultSet rs) throws SQLException {
		// The column order is id, name, title. JobProfileDetailRowMapper relies on the same first
		// three.
		Page page = new Page(rs.getString(1), rs.getString(2));
		page.setTitle(rs.getString(3));
		return page;
	}
}
