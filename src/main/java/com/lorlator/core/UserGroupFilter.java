package com.lorlator.core;

import java.util.Collections;
import java.util.Set;

/**
 * The user groups whose learning objects a learner's search may find.
 */
public class UserGroupFilter
{
	private final Set<String> groupIds;

	public UserGroupFilter(Set<String> groupIds)
	{
		// Null becomes an empty set, so getGroupIds never returns null. A given set is kept as is,
		// not copied.
		this.groupIds = groupIds == null ? Collections.<String>emptySet() : groupIds;
	}

	public Set<String> getGroupIds()
	{
		return groupIds;
	}
}
