package com.lorlator.appl.prerequisite;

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

	/** Adds the result of one of the checks this one is made of. */
	public void merge(ValidationResult child) {
		// The child is kept as it is; its fulfilled state does not change this result's.
		children.add(child);
	}
}
