package com.lorlator.dao.history.access;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the plain names that values of the history are shown with (table history_plain_names).
 */
public class HistoryDao {

	private final Connection connection;

	public HistoryDao(Connection connection) {
		this.connection = connection;
	}

	/**
	 * Every plain name, by the value it stands for.
	 */
	public Map<String, String> loadPlainNames() {
		Map<String, String> names = new HashMap<String, String>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT value_key, plain_name FROM history_plain_names");
				ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				// A repeated value_key keeps the name of the row read last. With no ORDER BY,
				// which row that is is not fixed.
				names.put(rs.getString(1), rs.getString(2));
			}
		} catch (SQLException e) {
			// Wrapped unchecked, so callers declare no SQLException.
			throw new IllegalStateException("Reading the plain names failed", e);
		}
		return names;
	}
}
