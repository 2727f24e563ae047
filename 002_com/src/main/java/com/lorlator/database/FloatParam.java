/*
 * Wraps a primitive float as a query parameter that binds with setFloat and prints through
 * Float.toString, so 1.5f shows as 1.5; nulls go through ParamBuilder.ofFloat instead.
 */
package com.lorlator.database;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class FloatParam extends QueryParam {
	private final float value;
	
	public FloatParam(float value) {
		super();
		this.value = value;
	}

	@Override
	public final void setValue(PreparedStatement s, int i) throws SQLException {
		s.setFloat(i, this.value);
	}

	@Override
	public final String toString() {
		return Float.toString(this.value);
	}

}
