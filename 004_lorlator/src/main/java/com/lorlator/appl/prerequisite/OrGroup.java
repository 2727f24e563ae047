/*
 * Combines child prerequisite checks with OR logic. The group starts unsatisfied with outcome
 * PREREQUISITES_NOT_FULFILL, and it is marked satisfied, or its outcome set to
 * VALIDATION_OK_SO_FAR, once any evaluated child reaches that state. The global scan-all flag
 * decides whether every child is evaluated or only the first.
 */
package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.course.Prerequisite;

public class OrGroup extends PrerequisiteCheck {

	private final PrerequisiteCheck [] children;
	
	private final boolean required;
	
	public OrGroup (final PrerequisiteCheck [] children, final boolean isRequired) {
		super();
		this.children = children;
		this.required = isRequired;
	}
	
	/**
	 * The OR returns so far OK when ANY of the child comes to OK.
	 */
	@Override
	public ValidationResult evaluate () {
		final MutableValidationResult result = new MutableValidationResult ();
		result.setStatus(EnrollmentStatus.ENROLLED_NOTENROLLED_STATUS);
		final boolean scanAll = ValidationResult.isScanAll();
		
		boolean condition = false;
		result.setSatisfied(condition);
		
		EnrollmentOutcome outcome = EnrollmentOutcome.PREREQUISITES_NOT_FULFILL;
		result.setOutcome(outcome);
		
		for (final PrerequisiteCheck check : children) {
			ValidationResult r = check.evaluate ();
			
			result.merge (r);

			// This loop only ever sets satisfied and outcome to their good values, so a later
			// failing child does not undo an earlier success.
			if (r.isSatisfied()) {
				result.setSatisfied(true);
			}

			if (EnrollmentOutcome.VALIDATION_OK_SO_FAR.equals(r.getOutcome())) {
				result.setOutcome(EnrollmentOutcome.VALIDATION_OK_SO_FAR);
			}

			// Without scan-all the loop stops after the first child, whatever its result: with
			// children [unsatisfied, satisfied] the group stays unsatisfied.
			if (!scanAll) {
				break;
			}
		}
		
		return result;
	}
	
	@Override
	public boolean isRequired () {
		// An enclosing AndGroup reads this flag to decide whether this group failing also fails
		// it.
		return this.required;
	}
	
	@Override
	public Prerequisite getPrerequisite () {
		// A group has no prerequisite or description of its own, so callers must handle null here.
		return null;
	}
	
	@Override
	public String getDescription () {
		return null;
	}
}
