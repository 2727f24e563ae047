/*
 * Maps each result row to a User, loaded on the given connection from the id in column one.
 */
package com.lorlator.custom.reports;

import com.lorlator.appl.user.User;
import com.lorlator.custom.workdays.LookupKeys;
import com.lorlator.db.ResultSetReader;
import com.lorlator.db.RowMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

final class UserRowMapper implements RowMapper<User> {
	
	final Connection cxn;
	
	UserRowMapper(Connection cxn) {
		this.cxn = cxn;
	}
	
	@Override
	public final User mapRow(ResultSet rs) throws SQLException {
		String userId = ResultSetReader.getString(rs,  1);
		if (userId != null) {
			// Only the first part of the parsed id is used for the load.
			userId = LookupKeys.parse(userId).first;
		}
		return User.load(null, cxn, userId);
	}
	
}
