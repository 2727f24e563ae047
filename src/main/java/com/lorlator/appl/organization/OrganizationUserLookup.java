/*
 * Runs two separate reads: the users placed in one organization, and the names for a set of
 * organization ids. Each read opens and closes its own statement on the shared connection and
 * turns SQLException into IllegalStateException.
 */
package com.lorlator.appl.organization;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the users of organizations and the names of organizations.
 */
public class OrganizationUserLookup {

	private final Connection connection;

	public OrganizationUserLookup(Connection connection) {
		this.connection = connection;
	}

	/** The ids of the users whose organization is the given one. */
	public List<String> findByOrganization(String orgId) {
		List<String> ids = new ArrayList<>();
		// Ordered by user id, so repeated calls list users in the same order; an organization with
		// no users gives an empty list.
		try (PreparedStatement ps = connection.prepareStatement("SELECT user_id FROM users WHERE organization_id = ? ORDER BY user_id")) {
			ps.setString(1, orgId);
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

	/** The names of the organizations of the given ids, by id. */
	public Map<String, String> findNames(Set<String> orgIds) {
		Map<String, String> names = new HashMap<>();
		// Returns before querying for an empty set, because an IN list needs at least one value.
		if (orgIds.isEmpty()) {
			return names;
		}
		// Builds one placeholder per id: for ids {a, b} the clause reads IN (?, ?), bound in the
		// set's iteration order.
		try (PreparedStatement ps = connection.prepareStatement("SELECT org_id, name FROM organization WHERE org_id IN ("
				+ String.join(", ", Collections.nCopies(orgIds.size(), "?")) + ")")) {
			int i = 1;
			for (String id : orgIds) {
				ps.setString(i++, id);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Ids without a matching row are absent from the map, so get returns null for
					// them.
					names.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return names;
	}
}
