/*
 * Gathers one NameEntry per reported name into a caller-supplied map that outlives the visitor,
 * and each entry collects the target ids of the criteria that reported that name. User matching is
 * passed straight to UserSearchCriteria.matches.
 */
package com.lorlator.appl.jobs;

import com.lorlator.appl.catalog.dynamicattributes.DynamicAttribute2;
import com.lorlator.appl.user.User;
import com.lorlator.selection.AttributeValue;

import java.util.List;
import java.util.Map;
import java.util.Set;

class NameCollector implements UserVisitor {

	final Map entries;
	final Entity owner;

	NameCollector(Entity owner, Map entries) {
		this.owner = owner;
		this.entries = entries;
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
		String flag = TraceContext.current();
		if (list.isEmpty())
			return;

		for (String name : list) {
			// entries is a raw Map, so its values must be NameEntry objects. A name seen for the
			// first time gets a new entry stored under it.
			NameEntry entry = (NameEntry) entries.get(name);
			if (entry == null) {
				entry = new NameEntry(name);
				entries.put(name, entry);
			}
			entry.add(userSearchCriteria.getTarget().getId());
			// When the trace context is non-null, only the first name in the set gets the target
			// id.
			if (flag != null) {
				break;
			}
		}
	}
}
