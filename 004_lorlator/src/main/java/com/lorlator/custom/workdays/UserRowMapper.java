/*
 * Turns each result row into a User: column 1 is parsed with LookupKeys, and its first part
 * becomes the id passed to User.create along with the stored connection.
 */
package com.lorlator.custom.workdays;

import com.lorlator.appl.user.User;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class UserRowMapper implements RowMapper<User> {
	final Connection connection;

	UserRowMapper(final Connection connection) {
		this.connection = connection;
	}

	@Override
	public final User mapRow(final ResultSet rs) throws SQLException {
		final String delim = LookupKeys.getSentinel();
		final String value = ResultSetReader.getString(rs, 1);
		String userId = null;
		// The id stays null only when both the column value and the sentinel are null.
		if(value != null || delim != null)
			userId = LookupKeys.parse(value).first;
		return User.create(null,connection,userId);
	}
}//UserRowMapper
