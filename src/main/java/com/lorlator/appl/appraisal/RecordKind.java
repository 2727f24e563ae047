package com.lorlator.appl.appraisal;

/**
 * The kind of an appraisal section: past achievements, future planning or sign-off.
 */
public enum RecordKind {
	PAST_ACHIEVEMENTS,
	FUTURE_PLANNING,
	SIGN_OFF;

	/** The code the kind is stored under. */
	public String getCode() {
		// The stored code is the constant name, so renaming a constant changes its stored code.
		return name();
	}
}
