package com.lorlator.core;

/**
 * A change made to the roles of the application: a role added, renamed, deleted or replaced.
 */
public enum RoleAction {
	ADD_ROLE,
	RENAME_ROLE,
	DELETE_ROLE,
	PUT_ROLE
}
