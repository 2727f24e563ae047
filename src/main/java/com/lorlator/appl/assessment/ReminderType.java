package com.lorlator.appl.assessment;

import java.util.Locale;

/**
 * The reminders of an assessment, in the order of the assessment's course: deployed, reviewers to
 * select, reviewer to approve, accepted, during the review, to complete, finished, signed off.
 * Each names the bundle keys of its trigger and of the trigger's description.
 */
public enum ReminderType {
	DEPLOYMENT_REMINDER,
	SELECT_REVIEWERS_REMINDER,
	APPROVE_REVIEWER_REMINDER,
	ACCEPTED_REMINDER,
	DURING_REMINDER,
	COMPLETION_REMINDER,
	FINISHED_REMINDER,
	SIGNED_OFF_REMINDER;

	/**
	 * Keys are this prefix plus the lower-cased constant name. For example, DURING_REMINDER gives
	 * assessment.reminder.during_reminder.trigger, so renaming a constant renames its keys.
	 */
	private static final String BUNDLE_PREFIX = "assessment.reminder.";

	public String getTriggerKey() {
		// Locale.ROOT keeps the lower-casing the same whatever the default locale is.
		return BUNDLE_PREFIX + name().toLowerCase(Locale.ROOT) + ".trigger";
	}

	public String getTriggerDescriptionKey() {
		return BUNDLE_PREFIX + name().toLowerCase(Locale.ROOT) + ".trigger.description";
	}
}
