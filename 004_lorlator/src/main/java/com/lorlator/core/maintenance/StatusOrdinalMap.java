/*
 * Lookup table indexed by EnrollmentOutcome ordinal. SUCCESSFUL, WAITLISTED, PENDING_APPROVAL and
 * SYSTEM_ERROR get 1 to 4, and every other slot stays 0.
 */
package com.lorlator.core.maintenance;

import com.lorlator.appl.course.EnrollmentOutcome;

/**
 * Maps enrollment result ordinals to switch case numbers.
 */
class StatusOrdinalMap {
	static final int[] RESULT_ORDINALS = new int[EnrollmentOutcome.values().length];

	static {
		// Each assignment has its own catch, so a constant that is absent at run time leaves its
		// slot at 0 without stopping the remaining assignments.
		try {
			RESULT_ORDINALS[EnrollmentOutcome.SUCCESSFUL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			RESULT_ORDINALS[EnrollmentOutcome.WAITLISTED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			RESULT_ORDINALS[EnrollmentOutcome.PENDING_APPROVAL.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			RESULT_ORDINALS[EnrollmentOutcome.SYSTEM_ERROR.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
	}
}
