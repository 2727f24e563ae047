package com.lorlator.appl.policy;

/**
 * The policy of a course as its status readers see it: its regrade settings.
 */
public class CoursePolicy {

	/**
	 * Kept as passed; RegradeParams has only final fields, so it cannot change afterwards.
	 */
	private final RegradeParams regradeParams;

	public CoursePolicy(RegradeParams regradeParams) {
		this.regradeParams = regradeParams;
	}

	public RegradeParams getRegradeParams() {
		return regradeParams;
	}
}
