package com.lorlator.appl.appraisal;

/**
 * Whom an appraisal is assigned to: the direct appraiser of the direct appraiser, or one
 * specific user.
 */
public enum AssignmentType {
	DA_OF_DA,
	SPECIFIC_USER
}
