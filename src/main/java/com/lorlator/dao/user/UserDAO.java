package com.lorlator.dao.user;

import com.lorlator.core.RequestContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the users (table users) for the request.
 */
public class UserDAO {

	private final Connection connection;
	private final RequestContext request;

	public UserDAO(Connection connection, RequestContext request) {
		this.connection = connection;
		this.request = request;
	}

	/** The first and last name of the user; null where there is no such user. */
	public String findName(String userId) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT first_name, last_name FROM users WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is used; trim drops the space when one name part is empty,
				// and a NULL part is concatenated as the text "null".
				return rs.next() ? (rs.getString(1) + " " + rs.getString(2)).trim() : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
