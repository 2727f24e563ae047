package com.lorlator.appl.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the attributes of users (table user_attributes).
 */
public final class AttributeHelper {

	private AttributeHelper() {
	}

	/** The value of the user's attribute of that key; null where the user has none. */
	public static String getValue(final Connection connection, final int userId, final String key) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT attribute_value FROM user_attributes WHERE user_id = ? AND attribute_key = ?")) {
			// The int id is bound as its decimal text, e.g. 42 as "42".
			ps.setString(1, String.valueOf(userId));
			ps.setString(2, key);
			try (ResultSet rs = ps.executeQuery()) {
				// Only the first matching row is read; no row gives null.
				return rs.next() ? rs.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
