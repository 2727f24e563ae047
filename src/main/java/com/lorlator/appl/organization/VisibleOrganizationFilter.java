package com.lorlator.appl.organization;

import com.google.common.base.Predicate;

import java.util.Set;

/**
 * Keeps the ids of the organizations the listing's user may see.
 */
class VisibleOrganizationFilter implements Predicate<String> {

	private final Set<String> visibleIds;

	VisibleOrganizationFilter(OrganizationManager manager, Set<String> visibleIds) {
		// The set is kept as given, not copied; later changes to it change what passes.
		this.visibleIds = visibleIds;
	}

	@Override
	public boolean apply(String orgId) {
		return visibleIds.contains(orgId);
	}
}
