package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Which appraisal roles may see a part of an appraisal form; stored by code.
 */
public enum AccessScope {
	ALL("A", EnumSet.allOf(AppraisalRole.class)),
	APPRAISEE_AND_SUPER_APPRAISER("E", EnumSet.of(AppraisalRole.APPRAISEE, AppraisalRole.SUPER_APPRAISER, AppraisalRole.ADMINISTRATOR)),
	APPRAISER_AND_SUPER_APPRAISER("R", EnumSet.of(AppraisalRole.APPRAISER, AppraisalRole.SUPER_APPRAISER, AppraisalRole.ADMINISTRATOR)),
	SUPER_APPRAISER("S", EnumSet.of(AppraisalRole.SUPER_APPRAISER, AppraisalRole.ADMINISTRATOR));

	private final String code;
	private final Set<AppraisalRole> roles;

	AccessScope(final String code, final Set<AppraisalRole> roles) {
		this.code = code;
		this.roles = roles;
	}

	public String getCode() {
		return code;
	}

	public boolean includes(final AppraisalRole role) {
		return roles.contains(role);
	}

	public boolean allows(final AppraisalRole role) {
		return includes(role);
	}

	/** Whether any of the given roles is included. */
	public boolean includesAny(final Collection<AppraisalRole> candidates) {
		for (AppraisalRole role : candidates) {
			if (roles.contains(role)) {
				return true;
			}
		}
		return false;
	}

	/** The scope stored under that code; ALL for any other text. */
	public static AccessScope fromCode(final String code) {
		for (AccessScope scope : values()) {
			if (scope.code.equalsIgnoreCase(code) || scope.name().equalsIgnoreCase(code)) {
				return scope;
			}
		}
		return ALL;
	}
}
