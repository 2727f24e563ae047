package com.lorlator.appl.appraisal;

import com.lorlator.appl.appraisal.role.AppraisalRole;

import java.util.Collection;

/**
 * Which appraisal roles may see a part of an appraisal form; stored by code. The same scopes as
 * {@link AccessLevel}, which holds their codes and roles.
 */
public enum AccessScope {
	/**
	 * Each scope has the same constant name as its level. fromCode relies on this through valueOf,
	 * and a rename on one side would throw IllegalArgumentException.
	 */
	ALL(AccessLevel.ALL),
	APPRAISEE_AND_SUPER_APPRAISER(AccessLevel.APPRAISEE_AND_SUPER_APPRAISER),
	APPRAISER_AND_SUPER_APPRAISER(AccessLevel.APPRAISER_AND_SUPER_APPRAISER),
	SUPER_APPRAISER(AccessLevel.SUPER_APPRAISER);

	private final AccessLevel level;

	AccessScope(final AccessLevel level) {
		this.level = level;
	}

	public String getCode() {
		return level.getValue();
	}

	public boolean includes(final AppraisalRole role) {
		return level.grants(role);
	}

	public boolean allows(final AppraisalRole role) {
		return includes(role);
	}

	/** Whether any of the given roles is included. */
	public boolean includesAny(final Collection<AppraisalRole> candidates) {
		return level.grantsAny(candidates);
	}

	/** The scope stored under that code; ALL for any other text. */
	public static AccessScope fromCode(final String code) {
		// Resolves as AccessLevel.fromCode does: codes or names in any case, and ALL for null or
		// unknown text.
		return valueOf(AccessLevel.fromCode(code).name());
	}
}
