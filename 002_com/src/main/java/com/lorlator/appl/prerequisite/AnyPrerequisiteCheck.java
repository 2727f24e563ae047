/*
 * Combines child prerequisite checks so that one passing child is enough. evaluate starts from
 * failed and not-fulfilled, merges every child's result, and lifts each flag to passing as soon as
 * any child provides it.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.Prerequisite;

public class AnyPrerequisiteCheck extends PrerequisiteCheck{
	
	private final PrerequisiteCheck[] children;
	private final boolean required;
	
	public AnyPrerequisiteCheck(PrerequisiteCheck[] children, boolean required) {
		this.children = children;
		this.required = required;
	}

	@Override
	public ValidationResult evaluate() {
		MutableValidationResult result = new MutableValidationResult();
		result.setEnrollmentStatus(EnrollmentStatus.ENROLLED_NOTENROLLED_STATUS);
		// With an empty children array, these failing initial values are what evaluate returns.
		result.setFulfilled(false);
		result.setApprovalState(ActionOutcome.PREREQUISITES_NOT_FULFILL);
		for (PrerequisiteCheck child : children){
			ValidationResult evaluated = child.evaluate();
			result.merge(evaluated);
			// The two flags are tested separately, so one fulfilled child and a different child
			// with OK approval also gives a fully passing result.
			if(evaluated.isFulfilled()) {
				result.setFulfilled(true);
			}
			if(ActionOutcome.VALIDATION_OK_SO_FAR.equals(evaluated.getApprovalState())) {
				result.setApprovalState(ActionOutcome.VALIDATION_OK_SO_FAR);
			}
		}
		return result;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	@Override
	public String getDescription() {
		return null;
	}

	@Override
	public Prerequisite getPrerequisite() {
		return null;
	}

}
