/*
 * Maps user ids to their organization's id and name with one joined query over users and
 * organizations, and turns SQL errors into IllegalStateException.
 */
package com.lorlator.appl.organization;


import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Reads the organizations of users (tables users and organizations).
 */
public class OrganizationDao {

	private final Connection connection;

	public OrganizationDao(Connection connection) {
		this.connection = connection;
	}

	/** The organization of each of the users, as organization id to name, by user id. */
	public Map<String, Map> findByUsernames(Set<String> userNames) {
		Map<String, Map> result = new HashMap<>();
		// An empty set returns before querying, since the IN list would then hold no placeholders.
		if (userNames.isEmpty()) {
			return result;
		}
		// One ? per name, bound in the set's iteration order in the loop below; users without a
		// matching organization row drop out of the inner join.
		String sql = "SELECT u.user_id, o.org_id, o.name FROM users u JOIN organizations o ON o.org_id = u.organization_id "
				+ "WHERE u.user_id IN (" + String.join(", ", Collections.nCopies(userNames.size(), "?")) + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			int i = 1;
			for (String name : userNames) {
				ps.setString(i++, name);
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// Each user gets a fresh one-entry map of organization id to name; if a user
					// appeared in two rows, the later row would replace the earlier one.
					Map<String, String> organizations = new HashMap<>();
					organizations.put(rs.getString(2), rs.getString(3));
					result.put(rs.getString(1), organizations);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return result;
	}
}
