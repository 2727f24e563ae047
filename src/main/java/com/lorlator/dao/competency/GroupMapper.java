package com.lorlator.dao.competency;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads an entry of a competency; the item code is read only where the rows carry it.
 */
public class GroupMapper implements RowMapper<CourseRecord> {

	private final boolean withItemCode;

	public GroupMapper(boolean withItemCode) {
		this.withItemCode = withItemCode;
	}

	@Override
	public CourseRecord mapRow(ResultSet rs) throws SQLException {
		// Column 3 is read only with withItemCode; rows with two columns would make getString(3)
		// throw.
		return new CourseRecord(rs.getString(1), rs.getString(2), withItemCode ? rs.getString(3) : null);
	}
}
