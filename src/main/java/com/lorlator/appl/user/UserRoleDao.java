/*
 * Reads the role ids of a batch of users in one IN query over user_roles, on the connection given
 * at construction, which the DAO keeps and never closes. A list multimap keeps every role of a
 * user, in the order the rows come back.
 */
package com.lorlator.appl.user;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 * Reads the numbered roles of users (table user_roles).
 */
public class UserRoleDao {

	private final Connection connection;

	public UserRoleDao(Connection connection) {
		this.connection = connection;
	}

	/** The role ids of each of the users, by user id. */
	public Multimap<String, Integer> findRoleMultimap(List<String> userNames) {
		Multimap<String, Integer> roles = ArrayListMultimap.create();
		// An empty list returns an empty map at once, because an IN clause with no placeholders is
		// not valid SQL.
		if (userNames.isEmpty()) {
			return roles;
		}
		String sql = "SELECT user_id, role_id FROM user_roles WHERE user_id IN ("
				+ String.join(", ", Collections.nCopies(userNames.size(), "?")) + ")";
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			// Placeholders are numbered from 1, so the list's index is shifted by one; the given
			// strings are matched against user_id.
			for (int i = 0; i < userNames.size(); i++) {
				ps.setString(i + 1, userNames.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					roles.put(rs.getString(1), rs.getInt(2));
				}
			}
		} catch (SQLException e) {
			// SQL failures are rethrown unchecked, with the original exception kept as the cause.
			throw new IllegalStateException(e);
		}
		return roles;
	}
}
