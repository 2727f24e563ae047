package com.lorlator.appl.assessment.review;

/**
 * The reminders a review sends, by the step they remind of.
 */
public enum ReminderType
{
	DEPLOYMENT_REMINDER,
	SELECT_REVIEWERS_REMINDER,
	APPROVE_REVIEWER_REMINDER,
	ACCEPTED_REMINDER,
	DURING_REMINDER,
	COMPLETION_REMINDER,
	FINISHED_REMINDER,
	SIGNED_OFF_REMINDER;

	/** The key of the reminder's description in the messages. */
	public String getDescriptionKey()
	{
		// The key comes from the constant's name, e.g. DEPLOYMENT_REMINDER gives
		// "reminder.deployment_reminder.description"; renaming one breaks its message lookup.
		return "reminder." + name().toLowerCase() + ".description";
	}

	/** The key of the reminder's documentation in the messages. */
	public String getDocumentationKey()
	{
		return "reminder." + name().toLowerCase() + ".documentation";
	}
}
