package com.lorlator.appl.content;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads a count query: whether it counted any rows.
 */
class NonZeroRecordsExtractor implements ResultSetExtractor<Boolean> {

	@Override
	public Boolean extractData(ResultSet rs) throws SQLException {
		// A result with no row counts as zero and so gives false.
		return Boolean.valueOf(rs.next() && rs.getInt(1) > 0);
	}
}
