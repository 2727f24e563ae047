package com.lorlator.dao.competency;

import com.lorlator.core.dbtasks.CourseInfo;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a course of a type: id, code, title, module type.
 */
public class CourseInfoRowMapper implements RowMapper<CourseInfo> {

	@Override
	public CourseInfo mapRow(ResultSet rs) throws SQLException {
		// Columns are read by position, so the query must select id, code, title and module type
		// in this order.
		return new CourseInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
	}
}
