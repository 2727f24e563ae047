package com.lorlator.appl.assessment;

import java.sql.Timestamp;

/**
 * A user's attempt at an assessment that is still open (table assessment_attempts): which
 * assessment, when it started and how many minutes it may take (0: no time limit).
 */
public class AccessibleItems {

	/**
	 * All fields are final, so an attempt's data is fixed once read.
	 */
	private final String attemptId;
	private final String assessmentId;
	private final String userId;
	private final Timestamp started;
	/**
	 * Minutes, not seconds; 0 must be checked before this is treated as a deadline.
	 */
	private final int timeLimit;

	public AccessibleItems(final String attemptId, final String assessmentId, final String userId, final Timestamp started,
			final int timeLimit) {
		this.attemptId = attemptId;
		this.assessmentId = assessmentId;
		this.userId = userId;
		this.started = started;
		this.timeLimit = timeLimit;
	}

	public String getAttemptId() {
		return attemptId;
	}

	public String getAssessmentId() {
		return assessmentId;
	}

	public String getUserId() {
		return userId;
	}

	public Timestamp getStarted() {
		return started;
	}

	/** The minutes the attempt may take; 0 where it has no time limit. */
	public int getTimeLimit() {
		return timeLimit;
	}
}
