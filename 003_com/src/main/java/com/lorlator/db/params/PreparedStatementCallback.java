/*
 * Callback given a prepared statement, returning a value computed from it.
 */
package com.lorlator.db.params;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementCallback<T> {
	T doInPreparedStatement(PreparedStatement ps) throws SQLException;
}
