package com.lorlator.appl.user;

import com.google.common.base.Optional;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Finds the application's users: by login, or the login name of a user id.
 */
public class UserQueries {

	private static final String SELECT_LOGIN_NAME = "SELECT login_name FROM users WHERE user_id = ?";

	private final ContextManager context;

	public UserQueries(ContextManager context) {
		this.context = context;
	}

	/** The user with the given login, absent if there is none. */
	public Optional<User> findUser(Connection connection, String login) {
		// A null from User.loadByLogin becomes absent rather than an exception.
		return Optional.fromNullable(User.loadByLogin(context, connection, login));
	}

	/**
	 * The login name of the user with the given id, absent if there is none; fails where the
	 * user's record cannot be read.
	 */
	public static Optional<String> findUserName(Connection connection, String userId) throws UserAccessException {
		try (PreparedStatement ps = connection.prepareStatement(SELECT_LOGIN_NAME)) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				// No row and a row with a null login name both come back absent, so callers cannot
				// tell the two apart.
				return rs.next() ? Optional.fromNullable(rs.getString(1)) : Optional.<String>absent();
			}
		} catch (SQLException e) {
			// The exception is made without arguments, so initCause is what keeps the SQL failure
			// as its cause.
			UserAccessException failure = new UserAccessException();
			failure.initCause(e);
			throw failure;
		}
	}
}
