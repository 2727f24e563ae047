/*
 * Binds a fixed double to one placeholder of a prepared statement, and toString gives that value
 * as Double.toString writes it.
 */
package com.lorlator.database;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class DoubleParam extends QueryParam {
	private final double value;

	public DoubleParam(double value) {
		super();
		this.value = value;
	}

	@Override
	public final void setValue(PreparedStatement s, int i) throws SQLException {
		// i is the 1-based placeholder index the caller passes, as JDBC counts placeholders.
		s.setDouble(i, this.value);
	}

	@Override
	public final String toString() {
		return Double.toString(this.value);
	}

}
