package com.lorlator.appl.appraisal.role;

import java.util.Collection;

/**
 * The role a person has in an appraisal.
 */
public enum AppraisalRole {
	APPRAISEE,
	APPRAISER,
	SUPER_APPRAISER,
	ADMINISTRATOR,
	AGREED;

	public boolean matches(final AppraisalRole role) {
		return this == role;
	}

	/** Whether this role is among the given ones. */
	public boolean matches(final Collection<AppraisalRole> roles) {
		// A null collection matches nothing and gives false instead of throwing.
		return roles != null && roles.contains(this);
	}

	public boolean isIn(final Collection<AppraisalRole> roles) {
		return matches(roles);
	}

	/**
	 * The same identity test as matches for a single role.
	 */
	public boolean includes(final AppraisalRole role) {
		return this == role;
	}
}
