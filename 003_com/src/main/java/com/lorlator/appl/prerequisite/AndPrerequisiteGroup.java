/*
 * Combines child requirements with AND logic: every child is evaluated and its result attached to
 * the group's builder. A required child that is unmet clears met and sets status to not fulfilled.
 * An optional child can only downgrade the status, when its status is not validation ok so far.
 * When result flags are set, only the first child is evaluated.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.course.Prerequisite;

public class AndPrerequisiteGroup extends Requirement {

	private final Requirement[] children;

	private final boolean required;

	public AndPrerequisiteGroup(Requirement[] children, boolean required) {
		this.children = children;
		this.required = required;
	}

	@Override
	public Prerequisite getPrerequisite() {
		return null;
	}

	@Override
	public String getLabel() {
		return null;
	}

	@Override
	public RequirementResult evaluate() {
		RequirementResultBuilder returnBuilder = new RequirementResultBuilder();
		int[] flags = RequirementResult.getFlags();
		returnBuilder.setKind(ResultKind.ENROLLED_NOTENROLLED_STATUS);
		EnrollmentStatus returnStatus = EnrollmentStatus.VALIDATION_OK_SO_FAR;
		// Status starts at validation ok so far, so an empty child array leaves that status and
		// never calls setMet.
		for (Requirement child : children) {
			RequirementResult childResult = child.evaluate();
			returnBuilder.addChild(childResult);

			if (!EnrollmentStatus.VALIDATION_OK_SO_FAR.equals(childResult
					.getStatus()) && !child.isRequired()) {
				returnStatus = EnrollmentStatus.PREREQUISITES_NOT_FULFILL;
			}
			if (child.isRequired() || flags != null) {
				if (!childResult.isMet() && child.isRequired()) {

					returnBuilder.setMet(false);
					returnStatus = EnrollmentStatus.PREREQUISITES_NOT_FULFILL;
				}
			}
			if (flags != null) {
				break;
			}
		}
		returnBuilder.setStatus(returnStatus);
		return returnBuilder;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

}
