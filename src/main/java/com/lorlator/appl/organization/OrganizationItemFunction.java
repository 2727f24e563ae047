package com.lorlator.appl.organization;

import com.google.common.base.Function;
import com.lorlator.appl.catalog.dynamicattributes.AttributeSet;
import com.lorlator.appl.user.User;

import java.util.Map;
import java.util.Set;

/**
 * Makes the row of an organization listing from an organization id: organizations assigned to the
 * user are shown at the user's level, the others one level below.
 */
class OrganizationItemFunction implements Function<String, OrganizationItem> {

	private final OrganizationManager manager;
	private final Set<String> assignedIds;
	private final int level;
	private final Map<String, String> names;
	private final AttributeSet attributes;

	OrganizationItemFunction(OrganizationManager manager, Set<String> assignedIds, User user, int level,
			Map<String, String> names, AttributeSet attributes) {
		this.manager = manager;
		this.assignedIds = assignedIds;
		this.level = level;
		this.names = names;
		this.attributes = attributes;
	}

	@Override
	public OrganizationItem apply(String orgId) {
		// An unknown id gives a null organization, and then a null code and path. The name comes
		// from names and is null when the id is missing there.
		Organization2 org = Organization2.load(OrganizationManager.getContext(manager), OrganizationManager.getConnection(manager), orgId);
		boolean assigned = assignedIds.contains(orgId);
		// With level 2, assigned organizations are shown at 2 and the others at 3.
		return new OrganizationItem(orgId, names.get(orgId), org == null ? null : org.getCode(), org == null ? null : org.getPath(),
				assigned, assigned ? level : level + 1, attributes);
	}
}
