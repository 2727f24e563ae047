/*
 * Always binds SQL NULL at its position, tagged with the java.sql.Types code given at
 * construction, such as Types.FLOAT from ParamBuilder.ofFloat.
 */
package com.lorlator.database;

import com.lorlator.db.QueryParam;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public final class NullParam extends QueryParam {
	private final int sqlType;

	public NullParam(int sqlType) {
		super();
		this.sqlType = sqlType;
	}

	@Override
	public final void setValue(PreparedStatement s, int i) throws SQLException {
		s.setNull(i, this.sqlType);
	}
}
