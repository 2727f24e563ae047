package com.lorlator.database;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Values that set themselves on the placeholders of a prepared statement.
 */
public interface Bindable {

	/**
	 * Must set every placeholder of the statement before it is executed.
	 */
	void bind(PreparedStatement s) throws SQLException;
}
