package com.lorlator.dao.appl.user;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Reads which users are members of the groups named in access lists (table user_group_members).
 */
public class GroupPermissionDao {

	private final Connection connection;

	public GroupPermissionDao(Connection connection) {
		this.connection = connection;
	}

	/** The groups among the given ones that each of the users is a member of, by user id. */
	public Multimap<String, String> findByGroups(Collection<String> userNames, Collection<String> groupIds) {
		Multimap<String, String> groups = ArrayListMultimap.create();
		// Either list being empty would leave an IN () clause, which is not valid SQL; no member
		// could match then anyway.
		if (userNames.isEmpty() || groupIds.isEmpty()) {
			return groups;
		}
		String sql = "SELECT member_id, group_id FROM user_group_members WHERE member_id IN ("
				+ String.join(", ", Collections.nCopies(userNames.size(), "?")) + ") AND group_id IN ("
				+ String.join(", ", Collections.nCopies(groupIds.size(), "?")) + ")";
		// Parameters follow the placeholders: all user names first, then all group ids, each in
		// its collection's iteration order. For two users and one group, 1 and 2 are users and 3
		// is the group.
		List<String> parameters = new ArrayList<>(userNames);
		parameters.addAll(groupIds);
		try (PreparedStatement ps = connection.prepareStatement(sql)) {
			for (int i = 0; i < parameters.size(); i++) {
				ps.setString(i + 1, parameters.get(i));
			}
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					groups.put(rs.getString(1), rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		return groups;
	}
}
