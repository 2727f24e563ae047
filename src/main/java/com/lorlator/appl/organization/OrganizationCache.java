package com.lorlator.appl.organization;

import com.lorlator.core.ContextManager;

import java.sql.Connection;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads organizations by id for a context.
 */
public class OrganizationCache {

	private final ContextManager context;

	public OrganizationCache(ContextManager context) {
		this.context = context;
	}

	/** The organizations of the given ids that exist, by id. */
	public Map<String, Organization2> load(Connection connection, Collection<String> ids) {
		// The map keeps the order of ids. Ids without an organization are left out, and a repeated
		// id gives one entry. One load per id.
		Map<String, Organization2> organizations = new LinkedHashMap<>();
		for (String id : ids) {
			Organization2 organization = Organization2.load(context, connection, id);
			if (organization != null) {
				organizations.put(id, organization);
			}
		}
		return organizations;
	}
}
