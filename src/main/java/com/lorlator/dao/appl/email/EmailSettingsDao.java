package com.lorlator.dao.appl.email;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up the addresses an organization's email is sent from and answered to: those of users.
 */
public class EmailSettingsDao {

	private final Connection connection;

	public EmailSettingsDao(Connection connection) {
		this.connection = connection;
	}

	/** The email address of the given user, or null where the user or address is unknown. */
	public String findAddress(String userId) {
		// SQLException is rethrown as IllegalStateException, so callers see no checked exception.
		try (PreparedStatement ps = connection.prepareStatement("SELECT email FROM users WHERE user_id = ?")) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first row is read. Null means no such user or an email column that is
				// null.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
