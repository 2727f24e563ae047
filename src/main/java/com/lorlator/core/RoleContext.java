package com.lorlator.core;

import com.lorlator.dao.appl.role.RoleLoader;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** The roles of the application, read on the context's connection. */
public class RoleContext {

	private final ContextManager context;

	public RoleContext(final ContextManager context) {
		this.context = context;
	}

	/** The roles, each with its title as its description. */
	public Set<Role> getRoles() {
		final Connection connection = context.getConnection();
		// A LinkedHashSet keeps the order in which the loader's map iterates.
		final Set<Role> roles = new LinkedHashSet<Role>();
		try {
			for (final Map.Entry<String, String> role : new RoleLoader(context, connection).loadRoles().entrySet()) {
				// Only name and title are set. The role's rights are not loaded here, and the null
				// checkers become an empty set.
				roles.add(new Role(role.getKey(), role.getValue(), null));
			}
		} catch (SQLException e) {
			// The SQLException is wrapped unchecked.
			throw new IllegalStateException(e);
		}
		return roles;
	}
}
