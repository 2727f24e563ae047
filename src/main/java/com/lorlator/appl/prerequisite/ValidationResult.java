package com.lorlator.appl.prerequisite;

import com.google.common.collect.ImmutableList;
import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.EnrollmentOutcome;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of evaluating a prerequisite check: whether it is fulfilled, the approval state the
 * enrollment is left in, and the results of the checks it is made of.
 */
public class ValidationResult {

	/**
	 * Static: one setting for the whole JVM, shared by every caller and thread.
	 */
	private static boolean scanAll = true;

	EnrollmentStatus enrollmentStatus;
	/**
	 * A new result is fulfilled and VALIDATION_OK_SO_FAR until a check says otherwise.
	 */
	boolean fulfilled = true;
	ActionOutcome approvalState = ActionOutcome.VALIDATION_OK_SO_FAR;
	final List<ValidationResult> children = new ArrayList<ValidationResult>();

	public EnrollmentStatus getEnrollmentStatus() {
		return enrollmentStatus;
	}

	public boolean isFulfilled() {
		return fulfilled;
	}

	/** The same as isFulfilled. */
	public boolean isSatisfied() {
		return fulfilled;
	}

	public ActionOutcome getApprovalState() {
		return approvalState;
	}

	/** The approval state as an enrollment outcome. */
	public EnrollmentOutcome getOutcome() {
		// Converts by constant name, so a name with no match in the other enum throws
		// IllegalArgumentException. Null maps to null.
		return approvalState == null ? null : EnrollmentOutcome.valueOf(approvalState.name());
	}

	public void setFulfilled(boolean fulfilled) {
		this.fulfilled = fulfilled;
	}

	/** The same as setFulfilled. */
	public void setSatisfied(boolean satisfied) {
		setFulfilled(satisfied);
	}

	public void setApprovalState(ActionOutcome state) {
		this.approvalState = state;
	}

	/** Sets the approval state from an enrollment outcome. */
	public void setOutcome(EnrollmentOutcome outcome) {
		// Converts by name as getOutcome does, and null maps to null.
		setApprovalState(outcome == null ? null : ActionOutcome.valueOf(outcome.name()));
	}

	/** The results of the checks this one is made of, in the order they were merged. */
	public List<ValidationResult> getChildren() {
		// A copy each call. ImmutableList.copyOf rejects null elements, so a merged null child
		// throws here.
		return ImmutableList.copyOf(children);
	}

	/** Whether groups evaluate all their checks (true) or stop after the first. */
	public static boolean isScanAll() {
		return scanAll;
	}

	public static void setScanAll(boolean scan) {
		scanAll = scan;
	}

	public static boolean isStopAfterFirst() {
		return !scanAll;
	}
}
