package com.lorlator.appl.enrollment;

/**
 * The outcome of one enrollment request: not yet known, enrolled, or failed.
 */
public enum EnrollStatus {
	/**
	 * Neither enrolled nor failed: the outcome is not yet known.
	 */
	UNKNOWN,
	OK,
	FAIL
}
