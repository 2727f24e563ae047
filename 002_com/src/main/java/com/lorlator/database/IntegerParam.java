/*
 * Nullable counterpart of IntParam: a null Integer binds as SQL NULL of type INTEGER and prints as
 * an empty string, otherwise the value binds with setInt and prints in decimal.
 */
package com.lorlator.database;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public class IntegerParam extends QueryParam {
	private final Integer value;

	public IntegerParam(Integer value) {
		super();
		this.value = value;
	}

	@Override
	public void setValue(PreparedStatement s, int i) throws SQLException {
		if (this.value == null) {
			s.setNull(i, java.sql.Types.INTEGER);
			return;
		}
		s.setInt(i, this.value);
	}

	@Override
	public final String toString() {
		return (this.value != null) ? Integer.toString(this.value) : "";
	}
}
