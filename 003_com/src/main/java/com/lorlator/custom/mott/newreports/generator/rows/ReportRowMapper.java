/*
 * Builds one ReportRow from the current result-set row, reading every column by its position. It
 * maps the integer status to a CourseStatus and asks the NameResolver, with the held connection,
 * for the report scale and title. The score comes from one of two text columns.
 */
package com.lorlator.custom.mott.newreports.generator.rows;

import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.db.RowMapper;
import com.lorlator.util.ChoiceItem;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class ReportRowMapper implements RowMapper<ReportRow> {
	private Connection connection;
	private NameResolver resolver;
	
	public ReportRowMapper(Connection connection, NameResolver resolver){
		this.connection = connection;
		this.resolver = resolver;
	}
	
	@Override
	public final ReportRow mapRow(ResultSet result) throws SQLException {
		// The UserName takes column 19 first, then columns 1 and 2; column 3 is never read.
		UserName user = new UserName(result.getString(19), result.getString(1), result.getString(2));
		String subject = result.getString(4);
		String courseCode = result.getString(5);
		String termName = result.getString(6);
		String termId = result.getString(8);
		ChoiceItem termCode = new ChoiceItem(result.getString(7), result.getString(18));
		Module module = Module.fromLabel(result.getString(9));
		
		// getInt returns 0 for SQL NULL, so a missing status maps to the first CourseStatus
		// constant.
		int status = result.getInt(10);
		// Codes at or past the number of constants map to UNKNOWN; with five constants, a status
		// of 7 gives UNKNOWN.
		CourseStatus courseStatus = (status >= CourseStatus.values().length ?
				CourseStatus.UNKNOWN :
				CourseStatus.values()[status]);
		
		Timestamp registrationTimestamp = result.getTimestamp(11);
		Timestamp termEnd = result.getTimestamp(12);
		
		String instructorName = result.getString(13);
		// Runs once for every mapped row, keyed by the term id and column 14.
		ReportSettings reportSettings = resolver.resolveSettings(
				connection,
				termId,
				result.getString(14));
		
		String others = result.getString(15);
		String rSc = result.getString(16);
		String rgSc = result.getString(17);
		// Prefer the first score column; fall back to the second when it is not numeric
		BigDecimal score;
		// For example, "12.5" in column 16 gives 12.5; "N/A" there with "8" in column 17 gives 8;
		// if neither is numeric, the score is null.
		if (isNumeric(rSc)) {
			score = new BigDecimal(rSc);
		}
		else{
			score = parseDecimal(rgSc);
		}
		
		return new ReportRow(user, subject, courseCode, termName, termCode, module,
				courseStatus, registrationTimestamp, termEnd, score, instructorName,
				reportSettings.getScale(), reportSettings.getTitle(), others);
	}
	
	private static final BigDecimal parseDecimal(String s){
		if (isNumeric(s)) {
			return new BigDecimal(s);
		}
		else {
			return null;
		}
	}
	
	/**
	 * Tests a value by parsing it with the BigDecimal constructor, so "1e3" counts as numeric,
	 * while " 5" (with a space) and null do not.
	 */
	private static final boolean isNumeric(String s){
		if (s == null) {
			return false;
		}
		try{
			new BigDecimal(s);
		}
		catch (NumberFormatException e) {
			return false;
		}
		
		return true;
	}
}
