/*
 * Row mapper that builds a UserRecord from the user id in column 1. It then loads the full User to
 * fill in the user info and a display name formatted by the stored NameFormat.
 */
package com.lorlator.core.maintenance;

import com.lorlator.appl.user.User;
import com.lorlator.appl.user.name.NameFormat;
import com.lorlator.core.ContextManager;
import com.lorlator.db.RowMapper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Maps a user id row to a {@link UserRecord} carrying the user's formatted name.
 */
final class UserNameRowMapper implements RowMapper<UserRecord> {
	final Connection connection;
	final ContextManager contextManager;
	final NameFormat nameFormat;

	UserNameRowMapper(Connection connection, ContextManager contextManager, NameFormat nameFormat) {
		this.connection = connection;
		this.contextManager = contextManager;
		this.nameFormat = nameFormat;
	}
	@Override public final UserRecord mapRow(ResultSet resultSet) throws SQLException {
		String userId = resultSet.getString(1);
		UserRecord userRecord = UserRecord.create(this.connection, userId);
		// The id is read back from the created record, not from the column value, and a User load
		// runs for every mapped row.
		User user = User.load(this.contextManager, this.connection, UserRecord.getUserId(userRecord));
		// Every row mapped by one instance uses the NameFormat passed at construction.
		UserRecord.setDisplayName(userRecord, this.nameFormat.formatName(user.getName()));
		UserRecord.setUserInfo(userRecord, user.getUserInfo());
		return userRecord;
	}
}
