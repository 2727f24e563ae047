/*
 * Combines child requirements with OR logic: the result starts unmet with status not fulfilled. A
 * single met child makes the group met. A single child with validation ok so far makes its status
 * ok. Each child's result is attached to the builder. When result flags are set, only the first
 * child is evaluated.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.EnrollmentStatus;
import com.lorlator.appl.course.Prerequisite;

public class OrPrerequisiteGroup extends Requirement {

	private final Requirement[] children;

	private final boolean required;

	public OrPrerequisiteGroup(Requirement[] children, boolean required) {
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
		returnBuilder.setKind(ResultKind.ENROLLED_NOTENROLLED_STATUS);
		int[] flags = RequirementResult.getFlags();
		// Defaults are set before the loop, so an empty child array returns unmet and not
		// fulfilled.
		returnBuilder.setMet(false);
		returnBuilder
				.setStatus(EnrollmentStatus.PREREQUISITES_NOT_FULFILL);
		for (Requirement child : children) {
			RequirementResult childResult = child.evaluate();
			returnBuilder.addChild(childResult);
			if (childResult.isMet()) {

				returnBuilder.setMet(true);
			}
			// Met and status are lifted independently, so a child can make the group met while the
			// status stays not fulfilled.
			if (EnrollmentStatus.VALIDATION_OK_SO_FAR
					.equals(childResult.getStatus()))
				returnBuilder.setStatus(EnrollmentStatus.VALIDATION_OK_SO_FAR);
			if (flags != null) {
				break;
			}
		}
		return returnBuilder;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

}
