package com.lorlator.appl.appraisal;

/**
 * The kinds of section an appraisal form is made of.
 */
public enum SectionType {
	PAST_ACHIEVEMENTS,
	PAST_COMPETENCY,
	GOAL_RESULTS,
	FUTURE_OBJECTIVES,
	CAREER_DEVELOPMENT,
	SUCCESSION_PLANNING,
	SINGLE_CHOICE,
	FREE_TEXT,
	RIGHT_TO_REPLY,
	SIGN_OFF;

	/** The code the type is stored under. */
	public String getCode() {
		// The stored code is the constant name, so renaming a constant changes its stored code.
		return name();
	}
}
