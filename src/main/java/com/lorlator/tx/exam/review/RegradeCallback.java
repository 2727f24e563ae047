package com.lorlator.tx.exam.review;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the exam key and section key of the first row; both null when there is none.
 */
class RegradeCallback implements ResultSetExtractor<String[]> {

	@Override
	public String[] extractData(ResultSet rs) throws SQLException {
		// Only the first row is read. With no row, the result is an array of two nulls, never null
		// itself, so both slots can always be read.
		return rs.next() ? new String[] { rs.getString(1), rs.getString(2) } : new String[2];
	}
}
