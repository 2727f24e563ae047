/*
 * Reports whether a result set has another row by advancing its cursor once.
 */
package com.lorlator.db.params;

import java.sql.ResultSet;
import java.sql.SQLException;

final class HasNextExtractor implements ResultSetExtractor<Boolean> {

	@Override
	public final Boolean extractData(ResultSet rs) throws SQLException {
		return rs.next();
	}

}
