package com.lorlator.mekp.common.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Reads when a MEKP node was activated.
 */
public class NodeActivationDao {

	private final Connection connection;

	public NodeActivationDao(Connection connection) {
		this.connection = connection;
	}

	/** When the activation was made; null for an unknown activation. */
	public Timestamp getActivationTime(String activationId) {
		// Only the first row is read if an activation id matches several.
		try (PreparedStatement ps = connection.prepareStatement("SELECT activation_time FROM mekp_node_activations WHERE activation_id = ?")) {
			ps.setString(1, activationId);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getTimestamp(1) : null;
			}
		} catch (SQLException e) {
			// SQL errors surface unchecked, so callers need no throws clause.
			throw new IllegalStateException(e);
		}
	}
}
