/*
 * Binds a primitive long with setLong and prints it in decimal; being primitive it cannot carry
 * SQL NULL, which NullParam covers.
 */
package com.lorlator.database;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class LongParam extends QueryParam {
	private final long value;

	public LongParam(long value) {
		this.value = value;
	}

	@Override
	public final void setValue(PreparedStatement s, int i) throws SQLException {
		s.setLong(i, this.value);
	}

	@Override
	public final String toString() {
		return Long.toString(this.value);
	}
}
