package com.lorlator.appl.policy;

/**
 * The regrade settings of a course's policy: whether the results of the course may be regraded, and how
 * many times (0: no limit). Stored in course_status_policies.
 */
public class RegradeParams {

	private final boolean regradeAllowed;
	/**
	 * 0 means no limit, not none. The value is not range-checked here.
	 */
	private final int maxRegrades;

	public RegradeParams(boolean regradeAllowed, int maxRegrades) {
		this.regradeAllowed = regradeAllowed;
		this.maxRegrades = maxRegrades;
	}

	public boolean isRegradeAllowed() {
		return regradeAllowed;
	}

	public int getMaxRegrades() {
		return maxRegrades;
	}
}
