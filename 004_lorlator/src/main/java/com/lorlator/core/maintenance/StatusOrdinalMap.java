package com.lorlator.core.maintenance;

import com.lorlator.appl.course.EnrollmentResult;

/**
 * Maps enrollment result ordinals to switch case numbers.
 */
class StatusOrdinalMap {
	static final int[] RESULT_ORDINALS = new int[EnrollmentResult.values().length];

	static {
		try {
			RESULT_ORDINALS[EnrollmentResult.SUCCESSFUL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			RESULT_ORDINALS[EnrollmentResult.WAITLISTED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			RESULT_ORDINALS[EnrollmentResult.PENDING_APPROVAL.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			RESULT_ORDINALS[EnrollmentResult.SYSTEM_ERROR.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
	}
}
