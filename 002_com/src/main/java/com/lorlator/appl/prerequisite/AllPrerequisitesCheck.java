/*
 * Combines child prerequisite checks so that the combined result fails when a required child is
 * not fulfilled, merging all child results into one. evaluate runs the children in array order and
 * sets the approval state to not-fulfilled once a child fails; nothing in the loop restores it.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.ActionOutcome;
import com.lorlator.appl.course.Prerequisite;

public class AllPrerequisitesCheck extends PrerequisiteCheck {
	
	private final PrerequisiteCheck[] children;
	private final boolean required;
	
	public AllPrerequisitesCheck(PrerequisiteCheck[] children, boolean required) {
		this.children = children;
		this.required = required;
	}
	
	@Override
	public ValidationResult evaluate() {
		MutableValidationResult result = new MutableValidationResult();
		result.setEnrollmentStatus(EnrollmentStatus.ENROLLED_NOTENROLLED_STATUS);
		ActionOutcome lastSessionApprovalState = ActionOutcome.VALIDATION_OK_SO_FAR;
		for (PrerequisiteCheck child : children){
			ValidationResult evaluated = child.evaluate();
			result.merge(evaluated);
	        // An optional child affects only the approval state, never the fulfilled flag. For
	        // example, a fulfilled required child plus an optional child whose approval is not OK
	        // gives not-fulfilled approval with fulfilled left untouched by this loop.
	        if(!ActionOutcome.VALIDATION_OK_SO_FAR.equals(evaluated.getApprovalState()) && !child.isRequired()) {
	        	lastSessionApprovalState = ActionOutcome.PREREQUISITES_NOT_FULFILL;
	        }
			if(!evaluated.isFulfilled() && child.isRequired()) {
				result.setFulfilled(false);
				lastSessionApprovalState =  ActionOutcome.PREREQUISITES_NOT_FULFILL;
			}
		}
		result.setApprovalState(lastSessionApprovalState);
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
