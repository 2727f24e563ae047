package com.lorlator.core;

import com.google.common.base.Predicate;
import com.lorlator.appl.access.AccessRights;

/**
 * Accepts the roles that grant any right, leaving out the combined role that asks.
 */
public class AssignedRolePredicate implements Predicate<AccessRights>
{
	private final AccessRights owner;

	public AssignedRolePredicate(AccessRights owner)
	{
		this.owner = owner;
	}

	@Override
	public boolean apply(AccessRights role)
	{
		// Compared by reference: only the owner object itself is left out, not an equal copy. Null
		// is rejected.
		return role != null && role != owner && role.anyRoleAssigned();
	}
}
