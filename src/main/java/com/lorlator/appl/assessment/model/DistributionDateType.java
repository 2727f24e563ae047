package com.lorlator.appl.assessment.model;

/**
 * When an assessment goes out to a participant: on a given date, or a number of days after the
 * assignment.
 */
public enum DistributionDateType {
	/**
	 * The codes D and A are what gets stored, so changing them breaks existing records.
	 */
	DATE_SPECIFIC("D"),
	DAYS_FROM_ASSIGNMENT("A");

	private final String code;

	DistributionDateType(String code) {
		this.code = code;
	}

	/** The code the form and the records keep the type under. */
	public String getCode() {
		return code;
	}
}
