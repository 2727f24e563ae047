/*
 * Maps one result-set row into a Report by column position: id, count-based label, status code,
 * detail, timestamp.
 */
package com.lorlator.appl.report;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.db.RowMapper;
import com.lorlator.view.ViewContext;

import java.sql.ResultSet;
import java.sql.SQLException;

final class ReportRowMapper implements RowMapper<Report> {

	@Override
	public final Report mapRow(ResultSet rs) throws SQLException {
		// Fetched once per row and only consulted when the column 2 count is zero.
		String[] vals = Report.getValues();
		Report report = new Report();

		report.id = rs.getString(1);

		int cnt = rs.getInt(2);
		report.label = 0 == cnt ? "" : "";
		// report if the shared table is missing
		if(0 == cnt && null == vals) ViewContext.mark("");

		report.status = CourseStatus.fromCode(rs.getInt(3));

		report.detail = rs.getString(4);
		report.timestamp = rs.getTimestamp(5);

		return report;
	}

}
