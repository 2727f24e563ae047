package com.lorlator.core;

import com.lorlator.dao.appl.permission.ObjectPermissionDao;
import com.lorlator.objects.ObjectType;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Set;

/**
 * The names of the site's standard reports, the objects of the standard report permissions: the
 * set-up grants a permission on each report by its name.
 */
public class NameRegistry {

	private final ContextManager context;

	public NameRegistry(final ContextManager context) {
		this.context = context;
	}

	/** The names of all standard reports. */
	public Set<String> getNames() {
		final Connection connection = context.getConnection();
		try {
			// Copying into a HashSet gives the caller a mutable set, and repeated ids collapse to
			// one name.
			return new HashSet<>(new ObjectPermissionDao(ObjectType.STANDARD_REPORT).findIds(context, connection));
		} finally {
			// The connection is released also when the read throws.
			context.releaseConnection(connection);
		}
	}
}
