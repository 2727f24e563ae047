/*
 * Copies a user-query row into a ReportRow, reading twenty string columns one after another
 * through a counter that begins at the first JDBC column. Column names and count are not checked;
 * a query returning fewer than twenty columns makes the last reads throw SQLException, which
 * mapRow passes on.
 */
package com.lorlator.custom.ccs.newreports.userattrreport;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a report row from the columns of the user query, in the order of the row's fields.
 */
final class RowMapper implements com.lorlator.db.RowMapper<ReportRow> {

	@Override
	public ReportRow mapRow(ResultSet rs) throws SQLException {
		ReportRow row = new ReportRow();
		int column = 1;
		row.id = rs.getString(column++);
		row.userId = rs.getString(column++);
		row.employeeNumber = rs.getString(column++);
		row.userName = rs.getString(column++);
		row.password = rs.getString(column++);
		row.firstName = rs.getString(column++);
		row.middleName = rs.getString(column++);
		row.lastName = rs.getString(column++);
		row.manager = rs.getString(column++);
		row.jobTitle = rs.getString(column++);
		row.phoneticName = rs.getString(column++);
		row.organization = rs.getString(column++);
		// Columns 13 to 20 hold the numbered attributes, 1 through 8 in order.
		row.userAttribute1 = rs.getString(column++);
		row.userAttribute2 = rs.getString(column++);
		row.userAttribute3 = rs.getString(column++);
		row.userAttribute4 = rs.getString(column++);
		row.userAttribute5 = rs.getString(column++);
		row.userAttribute6 = rs.getString(column++);
		row.userAttribute7 = rs.getString(column++);
		row.userAttribute8 = rs.getString(column++);
		return row;
	}
}
