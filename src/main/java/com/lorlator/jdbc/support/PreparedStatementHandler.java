package com.lorlator.jdbc.support;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Works with a prepared statement whose parameters are set: runs it and reads its results.
 */
public interface PreparedStatementHandler<T> {

	/**
	 * Called once the parameters are set; failures are reported by throwing SQLException.
	 */
	T doInPreparedStatement(PreparedStatement ps) throws SQLException;
}
