package com.lorlator.dao.appl.user;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads users by their organization.
 */
public class UserDao2 {

	private final Connection connection;

	public UserDao2(final Connection connection) {
		this.connection = connection;
	}

	/** The ids of the users of the organization. */
	public List<String> findUserIds(final String organizationId) {
		final List<String> ids = new ArrayList<String>();
		// This is an exact match on organization_id, so users of sub-organizations are not
		// included. The list is empty when no user has that organization.
		try (PreparedStatement ps = connection.prepareStatement("SELECT user_id FROM users WHERE organization_id = ?")) {
			ps.setString(1, organizationId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					ids.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return ids;
	}

	/**
	 * Drops what is kept of the users so that it is read again; users are read from the database on
	 * each request (no user cache is kept), so there is nothing to drop.
	 */
	public void invalidate(final java.util.Collection<String> userIds) {
	}
}
