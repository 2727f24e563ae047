package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.Prerequisite;

/**
 * The check made for a prerequisite of a kind no check exists for: it cannot be met, so the
 * validators treat the prerequisites as unsupported.
 */
public class UnsupportedPrerequisiteCheck extends PrerequisiteCheck {

	private final String learnerId;
	private final Prerequisite prerequisite;

	public UnsupportedPrerequisiteCheck(String learnerId, Prerequisite prerequisite) {
		this.learnerId = learnerId;
		this.prerequisite = prerequisite;
	}

	@Override
	public ValidationResult evaluate() {
		// Always unfulfilled with PREREQUISITES_NOT_FULFILL, whatever the learner, and isRequired
		// is true, so the enrollment cannot go on past it.
		MutableValidationResult result = new MutableValidationResult();
		result.setEnrollmentStatus(EnrollmentStatus.ENROLLED_NOTENROLLED_STATUS);
		result.setFulfilled(false);
		result.setApprovalState(ActionOutcome.PREREQUISITES_NOT_FULFILL);
		return result;
	}

	@Override
	public boolean isRequired() {
		return true;
	}

	@Override
	public String getDescription() {
		// Needs a non-null prerequisite.
		return prerequisite.getTitle();
	}

	@Override
	public Prerequisite getPrerequisite() {
		return prerequisite;
	}
}
