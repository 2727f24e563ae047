/*
 * Loads recipient criteria from the first row of a query result. extractData reads one row, and
 * the held RecipientData fills itself from that row using the shared connection and name format.
 * If the result is empty, it throws ApiException2, whose message ends with the criteria's key.
 */
package com.lorlator.appl.notification;

import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.db.params.ResultSetExtractor;
import com.lorlator.exception.ApiException2;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

class CriteriaExtractor
	implements ResultSetExtractor<Object> {

	/**
	 * Target of the load; its key also names the criteria in the empty-result error.
	 */
	final RecipientData criteria;

	final NameFormat nameFormat;

	final Connection connection;

	CriteriaExtractor(RecipientData criteria, Connection connection, NameFormat nameFormat) {
		this.criteria = criteria;
		this.connection = connection;
		this.nameFormat = nameFormat;
	}

	@Override
	final public Object extractData(ResultSet rs) throws SQLException {
		try {
			// Only the first row is read; any further rows are ignored.
			if(rs.next()) {
				criteria.load(connection, rs, nameFormat);
				// Null because the data goes into the criteria object rather than being returned.
				return null;
			}
		}
		catch (SQLException e) {
			throw passThrough(e);
		}
		// Reached only when no row exists; SQL failures leave through the catch above.
		throw new ApiException2(errorPrefix + RecipientData.keyOf(criteria));
	}

	private static SQLException passThrough(SQLException e) {
		return e;
	}

	private static final String errorPrefix;

	static {
		char[] chars = "".toCharArray();
		int l = chars.length;
		int i = 0;
		int o = 39;
		// the first character is decoded before the length is checked
		do {
			chars[i] ^= o ^ (i % 7 == 0 ? 206 : i % 7 == 1 ? 62 : i % 7 == 2 ? 221 : i % 7 == 3 ? 75 : i % 7 == 4 ? 213 : i % 7 == 5 ? 219 : 68);
			i++;
		}
		while (i < l);
		errorPrefix = new String(chars).intern();
	}
}
