package com.lorlator.appl;

import com.lorlator.appl.course.EnrollmentOutcome;

/**
 * The result of an enrollment run: its outcome.
 */
public class ProcessResult {

	private final EnrollmentOutcome outcome;

	/**
	 * The outcome is stored as given, null included.
	 */
	public ProcessResult(EnrollmentOutcome outcome) {
		this.outcome = outcome;
	}

	public EnrollmentOutcome getOutcome() {
		return outcome;
	}
}
