package com.lorlator.db.params;

import java.sql.PreparedStatement;
import java.sql.SQLException;

public interface PreparedStatementSetter {

	/**
	 * Set values on the given PreparedStatement.
	 * 
	 * @param ps
	 *            the PreparedStatement to invoke setter methods on
	 * 
	 * @throws SQLException
	 *             if a SQLException is encountered (i.e. there is no need to
	 *             catch SQLException)
	 */
	void setValues(PreparedStatement ps) throws SQLException;

}
