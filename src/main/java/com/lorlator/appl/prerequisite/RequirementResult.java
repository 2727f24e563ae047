package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.EnrollmentStatus;

/**
 * The outcome of evaluating a requirement: whether it is met and the enrollment status it leads
 * to. A result is met until set otherwise.
 */
public class RequirementResult {

	/**
	 * Static, so one array is shared by every result; it is stored and returned without a copy.
	 */
	private static int[] flags;

	/**
	 * Starts true: a result nobody sets stays met.
	 */
	private boolean met = true;
	private EnrollmentStatus status;

	public static int[] getFlags() {
		return flags;
	}

	public static void setFlags(int[] flags) {
		RequirementResult.flags = flags;
	}

	public boolean isMet() {
		return met;
	}

	public void setMet(boolean met) {
		this.met = met;
	}

	public EnrollmentStatus getStatus() {
		return status;
	}

	public void setStatus(EnrollmentStatus status) {
		this.status = status;
	}
}
