package com.lorlator.dao.locale.lookup;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Looks up the languages the system offers (table system_language).
 */
public class LocaleDao {

	private final Connection connection;

	public LocaleDao(Connection connection) {
		this.connection = connection;
	}

	/** Whether the language of the given id exists. */
	public boolean exists(String id) {
		try (PreparedStatement ps = connection.prepareStatement("SELECT COUNT(*) FROM system_language WHERE language_id = ?")) {
			ps.setString(1, id);
			try (ResultSet rs = ps.executeQuery()) {
				// COUNT(*) always yields one row. A null id matches nothing in SQL, so it gives
				// false.
				return rs.next() && rs.getInt(1) > 0;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
