package com.lorlator.appl.assessment2;

/**
 * The reminders an assessment sends, one for each step of a review.
 */
public enum ReminderKind {
	/**
	 * The order differs from ReminderType's; keys come from the name, e.g. DURING_REMINDER gives
	 * "reminder.during_reminder.subject.tip".
	 */
	DEPLOYMENT_REMINDER,
	ACCEPTED_REMINDER,
	SELECT_REVIEWERS_REMINDER,
	APPROVE_REVIEWER_REMINDER,
	DURING_REMINDER,
	COMPLETION_REMINDER,
	FINISHED_REMINDER,
	SIGNED_OFF_REMINDER;

	/** The key of the message that tells what the subject of the reminder holds. */
	public String getSubjectTipKey() {
		return "reminder." + name().toLowerCase() + ".subject.tip";
	}

	/** The key of the message that tells what the text of the reminder holds. */
	public String getTextTipKey() {
		return "reminder." + name().toLowerCase() + ".text.tip";
	}
}
