package com.lorlator.appl.assessment2;

/**
 * When an assessment's reviews fall due.
 */
public enum ReviewFrequency {
	/** One review only. */
	ONCE,
	/** On set dates. */
	DATE_SPECIFIC,
	/** A number of days after the assessment is assigned. */
	DAYS_FROM_ASSIGNMENT;

	/** The code of the frequency in form fields: its name. */
	public String getCode() {
		// Renaming a constant changes the value its form fields carry.
		return name();
	}
}
