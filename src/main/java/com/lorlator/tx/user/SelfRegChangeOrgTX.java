package com.lorlator.tx.user;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The organizations of a user as the self-registration steps read them.
 */
final class SelfRegChangeOrgTX {

	private static final String SELECT_ORGANIZATIONS = "SELECT org_id FROM user_organizations WHERE user_id = ? ORDER BY position";
	/**
	 * Leaves out a null organization, so the fallback gives an empty list rather than a null
	 * entry.
	 */
	private static final String SELECT_PRIMARY = "SELECT organization_id FROM users WHERE user_id = ? AND organization_id IS NOT NULL";

	private SelfRegChangeOrgTX() {
	}

	/** The ids of the user's organizations, the primary one first; his primary one alone where no others are stored. */
	static List<String> getOrganizationKeys(final ContextManager context, final Connection connection, final String userId) {
		List<String> keys = read(connection, SELECT_ORGANIZATIONS, userId);
		// The primary organization is read only when the list table holds no row for the user; the
		// result may still be empty.
		return keys.isEmpty() ? read(connection, SELECT_PRIMARY, userId) : keys;
	}

	private static List<String> read(final Connection connection, final String sql, final String userId) {
		final List<String> keys = new ArrayList<String>();
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			ps.setString(1, userId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					keys.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			// SQL failures come out unchecked; try-with-resources closes the statement and result
			// set first.
			throw new IllegalStateException(e);
		}
		return keys;
	}
}
