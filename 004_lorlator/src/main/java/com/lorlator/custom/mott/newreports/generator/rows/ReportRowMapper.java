/*
 * Builds one ReportRow from the current result-set row, reading columns by position from 1 to 19
 * and converting some of them into UserName, AttributeValue, Module and CourseStatus values.
 * Session id and name come from RegradeParams, which is given the stored connection. Credit hours
 * are taken from column 16 if it is numeric, else from column 17, else they are null.
 */
package com.lorlator.custom.mott.newreports.generator.rows;

import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.graph.RowMapper;
import com.lorlator.util.AttributeValue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ReportRowMapper implements RowMapper<ReportRow> {
	/**
	 * Kept for the mapper's lifetime and handed to findSession for every row.
	 */
	private Connection connection;
	private RegradeParams factory;
	
	public ReportRowMapper(Connection connection, RegradeParams factory) {
		this.connection = connection;
		this.factory = factory;
	}

	@Override
	public final ReportRow mapRow(ResultSet rs) throws SQLException {
		String cnsf=rs.getString(1);
		String fn=rs.getString(2);
		String New_Grade=rs.getString(19);

		// Column 19 goes first to the UserName constructor, ahead of columns 1 and 2.
		UserName student = new UserName(New_Grade, cnsf, fn);
		String courseCode = rs.getString(4);
		String courseSection = rs.getString(5);
		String term = rs.getString(6);
		AttributeValue attrValue = new AttributeValue(rs.getString(7), rs.getString(18));
		String inst = rs.getString(8);
		Module mode = Module.fromLabel(rs.getString(9));
		int tmpInt = rs.getInt(10);
		// Status ordinals beyond the known values map to UNKNOWN
		CourseStatus status = (tmpInt >= CourseStatus.values().length) ? CourseStatus.UNKNOWN : CourseStatus.values()[tmpInt];
		Timestamp regDate = rs.getTimestamp(11);
		Timestamp gradedDate = rs.getTimestamp(12);
		String comments = rs.getString(13);
		// Looked up using inst from column 8 and the value in column 14.
		SessionInfo session = factory.findSession(connection, inst, rs.getString(14));
		String prevGrade = rs.getString(15);
		String proposedGrade = rs.getString(16);
		String actualGrade = rs.getString(17);
		// Prefer the proposed value; fall back to the actual one when it is not numeric
		BigDecimal actualCreditHours = isDecimal(proposedGrade) ? new BigDecimal(proposedGrade) : parseDecimal(actualGrade);
		return new ReportRow(student, courseCode, courseSection, term, attrValue, mode, status, regDate,
				gradedDate, actualCreditHours, comments, session.getSessionId(), session.getSessionName(), prevGrade);
	}
	
	/**
	 * Gives null instead of throwing; for example, proposed "abc" with actual "3.0" gives 3.0, and
	 * two non-numeric values give null.
	 */
	private static final BigDecimal parseDecimal(String input) {
		return isDecimal(input) ? new BigDecimal(input) : null;
	}
	
	private static final boolean isDecimal(String input) {
		// The null check must come first, because new BigDecimal(null) throws
		// NullPointerException, which the catch below does not handle.
		if (input == null) return false;
		try {
			new BigDecimal(input);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

}
