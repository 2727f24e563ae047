package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

/**
 * Which appraisal roles are granted a part of an appraisal form; given as a request parameter.
 */
public enum AccessLevel {
	/**
	 * fromCode matches both codes and names and returns the first hit. Codes must therefore stay
	 * distinct from each other and from every constant name.
	 */
	ALL("A", EnumSet.allOf(AppraisalRole.class)),
	/**
	 * ADMINISTRATOR is granted at every level, and SUPER_APPRAISER at every level too.
	 */
	APPRAISEE_AND_SUPER_APPRAISER("E", EnumSet.of(AppraisalRole.APPRAISEE, AppraisalRole.SUPER_APPRAISER, AppraisalRole.ADMINISTRATOR)),
	APPRAISER_AND_SUPER_APPRAISER("R", EnumSet.of(AppraisalRole.APPRAISER, AppraisalRole.SUPER_APPRAISER, AppraisalRole.ADMINISTRATOR)),
	SUPER_APPRAISER("S", EnumSet.of(AppraisalRole.SUPER_APPRAISER, AppraisalRole.ADMINISTRATOR));

	private final String value;
	private final Set<AppraisalRole> roles;

	AccessLevel(final String value, final Set<AppraisalRole> roles) {
		this.value = value;
		this.roles = roles;
	}

	public String getValue() {
		return value;
	}

	public boolean grants(final AppraisalRole role) {
		return roles.contains(role);
	}

	/** Whether any of the given roles is granted. */
	public boolean grantsAny(final Collection<AppraisalRole> candidates) {
		// An empty collection grants nothing.
		for (AppraisalRole role : candidates) {
			if (roles.contains(role)) {
				return true;
			}
		}
		return false;
	}

	public boolean allows(final Collection<AppraisalRole> candidates) {
		return grantsAny(candidates);
	}

	/** The level given by that parameter value (or name); ALL for any other text. */
	public static AccessLevel fromCode(final String value) {
		for (AccessLevel level : values()) {
			// Case is ignored. Null matches nothing, since equalsIgnoreCase(null) is false, so
			// null falls through to ALL.
			if (level.value.equalsIgnoreCase(value) || level.name().equalsIgnoreCase(value)) {
				return level;
			}
		}
		// Unknown text falls back to the widest level.
		return ALL;
	}

	public static AccessLevel fromParameter(final String value) {
		return fromCode(value);
	}

	public static AccessLevel fromString(final String value) {
		return fromCode(value);
	}

	public static AccessLevel parse(final String value) {
		return fromCode(value);
	}
}
