package com.lorlator.dao.jobprofile;

import com.lorlator.db.RowMapper;
import com.lorlator.s.compare.Page;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a page: its id and name.
 */
public class PageMapper implements RowMapper<Page> {

	@Override
	public Page mapRow(ResultSet rs) throws SQLException {
		// Only columns 1 and 2 are read; any further columns are ignored.
		return new Page(rs.getString(1), rs.getString(2));
	}
}
