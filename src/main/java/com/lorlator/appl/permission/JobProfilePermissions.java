package com.lorlator.appl.permission;

import com.lorlator.objects.ObjectType;

/**
 * The permission filter on job profiles.
 */
public class JobProfilePermissions extends PermissionClause {

	public JobProfilePermissions(ObjectType type) {
		// Only hands the object type on to PermissionClause.
		super(type);
	}
}
