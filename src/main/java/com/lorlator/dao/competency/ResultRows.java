package com.lorlator.dao.competency;

import com.lorlator.reminder.mail.AppraisalItem;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a competency result row: user, competency, course, date achieved (in that column order).
 */
public final class ResultRows {

	private ResultRows() {
	}

	public static AppraisalItem toItem(ResultSet rs) throws SQLException {
		// Column order is fixed: user, competency, course, then the achieved time, which is null
		// for a SQL NULL.
		return new AppraisalItem(rs.getString(1), rs.getString(2), rs.getString(3), rs.getTimestamp(4));
	}
}
