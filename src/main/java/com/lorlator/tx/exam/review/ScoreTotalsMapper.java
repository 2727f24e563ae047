package com.lorlator.tx.exam.review;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a ScoreTotals from a row of points reached, points there are and completion mark.
 */
class ScoreTotalsMapper implements RowMapper<ScoreTotals> {

	@Override
	public ScoreTotals mapRow(ResultSet rs) throws SQLException {
		// A null completion mark becomes an empty string; a SQL NULL in the first two columns
		// reads as 0.
		final String completed = rs.getString(3);
		return new ScoreTotals(rs.getFloat(1), rs.getFloat(2), completed == null ? "" : completed);
	}
}
