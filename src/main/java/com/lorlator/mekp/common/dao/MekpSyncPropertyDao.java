package com.lorlator.mekp.common.dao;

import com.lorlator.mekp.common.configuration.MekpSyncProperty;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads the MEKP sync properties kept by key.
 */
public class MekpSyncPropertyDao {

	private final Connection connection;

	public MekpSyncPropertyDao(Connection connection) {
		this.connection = connection;
	}

	/** The property stored under the key, with its pending count; null when none is stored. */
	public MekpSyncProperty find(String key) {
		// Only the pending count is read; the returned property carries nothing else.
		try (PreparedStatement ps = connection.prepareStatement("SELECT pending_count FROM mekp_sync_properties WHERE property_key = ?")) {
			ps.setString(1, key);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					return null;
				}
				MekpSyncProperty property = new MekpSyncProperty();
				// A NULL column reads as 0 through getInt.
				property.setPendingCount(rs.getInt(1));
				return property;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The key under which a client keeps the retry count its host answered at the sync start. */
	static final String RETRY_KEY = "retry";

	/** Keeps the value the host answered at the sync start as the client's retry count. */
	public static void update(com.lorlator.core.ContextManager context, Connection connection, int value) throws SQLException {
		// Upsert: the first call creates the row under RETRY_KEY and later calls overwrite its
		// count.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO mekp_sync_properties (property_key, pending_count) VALUES (?, ?)"
				+ " ON DUPLICATE KEY UPDATE pending_count = VALUES(pending_count)")) {
			ps.setString(1, RETRY_KEY);
			ps.setInt(2, value);
			ps.executeUpdate();
		}
	}
}
