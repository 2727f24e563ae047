package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.EnrollmentOutcome;

/**
 * A validation result being built up by a check.
 */
public class MutableValidationResult extends ValidationResult {

	public void setEnrollmentStatus(EnrollmentStatus status) {
		this.enrollmentStatus = status;
	}

	/** The same as setEnrollmentStatus. */
	public void setStatus(EnrollmentStatus status) {
		setEnrollmentStatus(status);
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
		setApprovalState(outcome == null ? null : ActionOutcome.valueOf(outcome.name()));
	}

	/** Adds the result of one of the checks this one is made of. */
	public void merge(ValidationResult child) {
		children.add(child);
	}
}
