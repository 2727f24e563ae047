package com.lorlator.appl.organization;

import com.google.common.collect.Lists;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * After organizations moved: keeps of the given user ids those whose organization is one of the
 * moved organizations, the users whose entries are to be worked out again.
 */
final class OrganizationUserCleanup {

	private OrganizationUserCleanup() {
	}

	/**
	 * @param userIds the ids (each after the prefix) to narrow
	 * @param size how many organizations moved: none moved, none kept
	 * @param movedOrganizations the organizations that moved
	 */
	static void apply(Connection connection, Set<String> userIds, int size, List<Organization2> movedOrganizations, String prefix) {
		// Nothing moved, so no user needs its entries worked out again; the set is emptied without
		// a query.
		if (size == 0) {
			userIds.clear();
			return;
		}
		// Ids of the moved organizations, for one lookup per user.
		Set<String> movedIds = new HashSet<>(Lists.transform(movedOrganizations, Organization2.TO_ID));
		try (PreparedStatement ps = connection.prepareStatement("SELECT organization_id FROM users WHERE user_id = ?")) {
			for (Iterator<String> it = userIds.iterator(); it.hasNext();) {
				// The prefix is cut off by length, e.g. prefix "u:" turns "u:42" into "42"; each
				// id must be at least that long.
				ps.setString(1, it.next().substring(prefix.length()));
				try (ResultSet rs = ps.executeQuery()) {
					// A user without a row, or in an organization that didn't move, is dropped
					// from the caller's set.
					if (!rs.next() || !movedIds.contains(rs.getString(1))) {
						it.remove();
					}
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}
