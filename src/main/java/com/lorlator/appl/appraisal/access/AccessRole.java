package com.lorlator.appl.appraisal.access;

import java.util.List;

/**
 * The role a user has in an appraisal.
 */
public enum AccessRole {
	/**
	 * A null list holds no role, so the result is false rather than an exception.
	 */
	APPRAISEE,
	APPRAISER,
	SUPER_APPRAISER,
	ADMINISTRATOR;

	/** Whether this role is among the given roles. */
	public boolean isIn(List<AccessRole> roles) {
		return roles != null && roles.contains(this);
	}
}
