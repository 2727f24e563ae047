/*
 * Reads one int from the first column of the first row and returns -1 when the result set has no
 * rows. A SQLException from the cursor reaches the caller unchanged, because wrapException returns
 * its argument.
 */
package com.lorlator.mekp.common.dao;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class MekpSyncPropertyDao$2 implements ResultSetExtractor<Integer> {
	@Override
	public final Integer extractData(final ResultSet rs)
			throws SQLException {
		try {
			return rs.next() ? rs.getInt(1) : -1;
		} catch (SQLException e1) {
			throw wrapException(e1);
		}
	}

	private static SQLException wrapException(SQLException e1) {
		return e1;
	}
}
