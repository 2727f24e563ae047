/*
 * Tests an access filter against a fixed name set: an unrestricted filter yields the matchAll
 * flag, otherwise every group name of the filter must be in the set.
 */
package com.lorlator.appl.query;

import com.google.common.base.Predicate;

import java.util.List;
import java.util.Set;

class NameSetPredicate implements Predicate<AccessFilter> {
	final Group2 owner;
	final boolean matchAll;
	final Set names;
	NameSetPredicate(Group2 owner, boolean matchAll, Set names) {
		super();
		this.owner = owner;
		this.matchAll = matchAll;
		this.names = names;
	}

	@Override
	public boolean apply(AccessFilter filter) {
		if (filter.isUnrestricted()) return matchAll;
		List groupnames = filter.getGroup().getNames();
		// An empty group is rejected here, because containsAll of an empty list would otherwise
		// return true.
		if (groupnames.isEmpty()) return false;
		return names.containsAll(groupnames);
	}
}
