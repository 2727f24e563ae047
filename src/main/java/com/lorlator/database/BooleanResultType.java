package com.lorlator.database;

import com.lorlator.db.RowMapper;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the first column of a row as a yes/no answer: a count or flag other than zero is true.
 */
public final class BooleanResultType implements RowMapper<Boolean> {

	/**
	 * One shared instance serves all callers; it has no state.
	 */
	public static final BooleanResultType INSTANCE = new BooleanResultType();

	private BooleanResultType() {
	}

	@Override
	public Boolean mapRow(ResultSet rs) throws SQLException {
		// getInt gives 0 for NULL, so NULL reads as false and a negative value as true.
		return Boolean.valueOf(rs.getInt(1) != 0);
	}
}
