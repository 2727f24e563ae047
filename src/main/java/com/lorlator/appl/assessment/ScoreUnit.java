package com.lorlator.appl.assessment;

/**
 * The unit an exam's scores are given in: points or a percentage.
 */
public enum ScoreUnit {
	POINTS,
	PERCENTAGE
;

	/** The code the unit is stored under (its name). */
	public String getCode() {
		// Stored as the constant name, so renaming a constant breaks stored codes.
		return name();
	}
}
