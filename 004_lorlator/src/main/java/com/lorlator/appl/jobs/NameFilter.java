/*
 * Selects, into a caller-supplied list, each UserSearchCriteria whose reported name set includes
 * the single name fixed at construction. User matching is passed straight to
 * UserSearchCriteria.matches.
 */
package com.lorlator.appl.jobs;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.User;
import com.lorlator.selection.AttributeValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

class NameFilter implements UserVisitor {

	final Entity owner;
	final String name;
	final List results;

	NameFilter(Entity owner, String name, List results) {
		this.owner = owner;
		this.name = name;
		this.results = results;
	}

	@Override
	public boolean accept(UserSearchCriteria userSearchCriteria, User user, boolean pfAccess,
			boolean logonOk, List<String> userGroups, Map<Integer, String> privileges,
			Map<String, Map<String, DynamicAttribute2>> attrs, List<AttributeValue> fieldAttrs,
			List<String> cids, String byEndDate, boolean pfActivities) {
		return userSearchCriteria.matches(user, pfAccess, logonOk, userGroups,
				privileges, attrs, fieldAttrs, byEndDate, cids);
	}

	@Override
	public void accept(UserSearchCriteria userSearchCriteria, Set<String> list) {
		if (!list.isEmpty()) {

			/* To be accepted, the criteria must be for the desired name */
			if (list.contains(name)) {
				// Criteria are appended in the order they are visited, and nothing here checks
				// results for an earlier copy.
				results.add(userSearchCriteria);
			}
		}
	}
}
