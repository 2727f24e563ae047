package com.lorlator.appl.assessment2;

/**
 * The reminders an assessment sends, one for each step of a review.
 */
public enum ReminderKind {
	DEPLOYMENT_REMINDER,
	ACCEPTED_REMINDER,
	SELECT_REVIEWERS_REMINDER,
	APPROVE_REVIEWER_REMINDER,
	DURING_REMINDER,
	COMPLETION_REMINDER,
	FINISHED_REMINDER,
	SIGNED_OFF_REMINDER
}
