package com.lorlator.appl.user;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Resolves names of users and user groups to the users they stand for (table user_group_members;
 * a member of a group may be a group itself).
 */
public class UserAccessResolver {

	private final Connection connection;

	public UserAccessResolver(ContextManager context, Connection connection) {
		this.connection = connection;
	}

	/**
	 * The users each name stands for, by name: a group its members (with nested, also the members
	 * of the groups among them), any other name the user itself.
	 */
	public Multimap<String, String> resolve(List<String> names, boolean nested) {
		// Linked multimap: pairs come out in the order found, and a repeated name/user pair is
		// kept once.
		Multimap<String, String> users = LinkedHashMultimap.create();
		for (String name : names) {
			List<String> members = findMembers(name);
			// A name with no member rows counts as a user, so an empty group resolves to itself.
			if (members.isEmpty()) {
				users.put(name, name);
				continue;
			}
			Set<String> seen = new HashSet<>();
			// Seeding with the name stops a group that contains itself, or a cycle, from looping.
			seen.add(name);
			while (!members.isEmpty()) {
				List<String> next = new ArrayList<>();
				for (String member : members) {
					if (!seen.add(member)) {
						continue;
					}
					// Without nested, every member is taken as a user, groups included.
					List<String> inner = nested ? findMembers(member) : new ArrayList<>();
					if (inner.isEmpty()) {
						users.put(name, member);
					} else {
						next.addAll(inner);
					}
				}
				members = next;
			}
		}
		return users;
	}

	private List<String> findMembers(String groupId) {
		List<String> members = new ArrayList<>();
		try (PreparedStatement ps = connection.prepareStatement("SELECT member_id FROM user_group_members WHERE group_id = ?")) {
			ps.setString(1, groupId);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					members.add(rs.getString(1));
				}
			}
		} catch (SQLException e) {
			// Wrapped unchecked, so resolve declares no SQLException.
			throw new IllegalStateException(e);
		}
		return members;
	}
}
