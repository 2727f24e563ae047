/*
 * Checks user ids against the users table one at a time with one reused statement and returns the
 * existing ones in input order; missing ids are dropped and an existing id given twice appears
 * twice.
 */
package com.lorlator.dao.appl.rows;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads which users exist.
 */
public class UserQueryDao {

	private final Connection connection;

	public UserQueryDao(Connection connection) {
		this.connection = connection;
	}

	/** The ids of the given users that exist, in the given order. */
	public List<String> loadUsers(List<String> userIds) {
		List<String> found = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT user_id FROM users WHERE user_id = ?")) {
			// An empty list runs no query and returns an empty list.
			for (String userId : userIds) {
				ps.setString(1, userId);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						found.add(rs.getString(1));
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return found;
	}
}
