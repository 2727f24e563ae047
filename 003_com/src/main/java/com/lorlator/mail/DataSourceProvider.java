/*
 * Supplies a data source by key, reports readiness and binds a long value into a prepared
 * statement.
 */
package com.lorlator.mail;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.activation.DataSource;

public interface DataSourceProvider
{
	DataSource getDataSource(String p0);
	
	boolean isReady();
	
	void bindLong(PreparedStatement p0, long p1) throws SQLException;
}
