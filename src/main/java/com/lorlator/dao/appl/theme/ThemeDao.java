package com.lorlator.dao.appl.theme;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up the themes an organization can be given (table themes).
 */
public class ThemeDao {

	private final Connection connection;

	public ThemeDao(Connection connection) {
		this.connection = connection;
	}

	/** Whether the theme of the given id exists. */
	public boolean exists(String id) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM themes WHERE theme_id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT(*) without GROUP BY always yields one row, so rs.next() only guards the
				// read. Any count above zero means the theme exists.
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
