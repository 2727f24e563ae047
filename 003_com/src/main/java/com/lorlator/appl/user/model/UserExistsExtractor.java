/*
 * Turns a query result into a Boolean: true only when a first row exists and its first column is
 * above zero. An empty result gives false, not an error.
 */
package com.lorlator.appl.user.model;

import com.lorlator.db.params.ResultSetExtractor;

import java.sql.ResultSet;
import java.sql.SQLException;

final class UserExistsExtractor implements ResultSetExtractor<Boolean>
{
	@Override
	public final Boolean extractData(ResultSet paramResultSet)
	throws SQLException
	{
		return Boolean.valueOf(paramResultSet.next() && paramResultSet.getInt(1) > 0);
	}
}
