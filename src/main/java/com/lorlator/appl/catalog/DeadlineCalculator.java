package com.lorlator.appl.catalog;

import com.lorlator.appl.enrollment.AssessmentItem;

import java.sql.Timestamp;

/** The enrollment deadline of a session: the end of its enrollment period; null where it has none. */
public final class DeadlineCalculator {

	private DeadlineCalculator() {
	}

	public static Timestamp calculate(AssessmentItem session, Timestamp enrollmentDate) {
		// enrollmentDate is not used; an open period end gives null.
		return session.getEnrollmentPeriod().end.orNull();
	}
}
