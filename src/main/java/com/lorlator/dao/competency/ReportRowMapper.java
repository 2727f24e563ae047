package com.lorlator.dao.competency;

import com.lorlator.core.dbtasks.CourseSummary;
import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a course of the course report: id, code, title, description.
 */
public class ReportRowMapper implements RowMapper<CourseSummary> {

	@Override
	public CourseSummary mapRow(ResultSet rs) throws SQLException {
		// Positional: the query must select id, code, title and description in exactly this order.
		return new CourseSummary(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
	}
}
