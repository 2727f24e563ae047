/*
 * Binds a non-null int with setInt and prints it in decimal; the Integer constructor unboxes its
 * argument, so passing null throws NullPointerException, and ParamBuilder.ofOrdinal is the factory
 * that builds this type.
 */
package com.lorlator.database;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class IntParam extends QueryParam {
	private final int value;

	public IntParam(Integer value) {
		this(value.intValue());
	}

	public IntParam(int value) {
		super();
		this.value = value;
	}

	@Override
	public final void setValue(PreparedStatement s, int i) throws SQLException {
		s.setInt(i, this.value);
	}

	@Override
	public final String toString() {
		return Integer.toString(this.value);
	}
}
