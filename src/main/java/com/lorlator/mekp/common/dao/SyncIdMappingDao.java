package com.lorlator.mekp.common.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * The ids a MEKP node knows the host's records by (table mekp_sync_id_mappings).
 */
public class SyncIdMappingDao {

	private final Connection connection;

	public SyncIdMappingDao(Connection connection) {
		this.connection = connection;
	}

	/** The node's id of the host's record; null when the node has none yet. */
	public String findLocalId(String hostId) throws SQLException {
		// If several node ids map to one host id, only the first returned is used.
		try (PreparedStatement ps = connection.prepareStatement("SELECT mekp_id FROM mekp_sync_id_mappings WHERE host_id = ?")) {
			ps.setString(1, hostId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** Records the node's id of the host's record. */
	public void addMapping(String localId, String hostId) throws SQLException {
		// On a duplicate key the existing row takes the new host id instead of a second row being
		// added.
		try (PreparedStatement ps = connection.prepareStatement("INSERT INTO mekp_sync_id_mappings (mekp_id, host_id) VALUES (?, ?)"
				+ " ON DUPLICATE KEY UPDATE host_id = VALUES(host_id)")) {
			ps.setString(1, localId);
			ps.setString(2, hostId);
			ps.executeUpdate();
		}
	}

	/** Points the node's ids of the given host records at another host record (the replacement). */
	public void replaceIds(String replacement, List<String> hostIds) {
		// All ids go in one batch; an empty list runs an empty batch.
		try (PreparedStatement ps = connection.prepareStatement("UPDATE mekp_sync_id_mappings SET host_id = ? WHERE host_id = ?")) {
			for (String hostId : hostIds) {
				ps.setString(1, replacement);
				ps.setString(2, hostId);
				ps.addBatch();
			}
			ps.executeBatch();
		} catch (SQLException e) {
			// Unlike findLocalId and addMapping, this method reports a failure unchecked.
			throw new IllegalStateException("The MEKP ids can't be replaced: " + e.getMessage(), e);
		}
	}
}
