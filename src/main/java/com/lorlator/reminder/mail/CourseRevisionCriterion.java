package com.lorlator.reminder.mail;

/** Which revision of a course completes a competency: any revision, or the one in effect. Stored by its name. */
public enum CourseRevisionCriterion {
	ANY,
	EFFECTIVE;

	/**
	 * The stored value is the constant's name, so renaming a constant changes what is stored.
	 */
	public String getValue() {
		return name();
	}

	/** The key of its label in the message bundle. */
	public String getLabelKey() {
		return name();
	}
}
