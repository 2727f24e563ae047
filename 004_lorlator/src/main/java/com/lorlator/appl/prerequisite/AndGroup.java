package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.EnrollmentOutcome;
import com.lorlator.appl.course.Prerequisite;

public class AndGroup extends PrerequisiteCheck {

	private final PrerequisiteCheck [] children;
	
	private final boolean required;
	
	public AndGroup (final PrerequisiteCheck [] children, final boolean isRequired) {
		super();
		this.children = children;
		this.required = isRequired;
	}
	
	/**
	 * evaluate the and group. The AND group is very different from the OR group.
	 * An optional child that does not reach VALIDATION_OK_SO_FAR, or a required child
	 * that is not satisfied, marks the group as not fulfilled.
	 */
	@Override
	public ValidationResult evaluate () {
		final boolean stopAfterFirst = ValidationResult.isStopAfterFirst();
		final MutableValidationResult result = new MutableValidationResult ();
		result.setStatus(EnrollmentStatus.ENROLLED_NOTENROLLED_STATUS);
		EnrollmentOutcome outcome = EnrollmentOutcome.VALIDATION_OK_SO_FAR;

		for (final PrerequisiteCheck check : children) {
			ValidationResult lastResult = check.evaluate ();
			result.merge(lastResult);

			if (!EnrollmentOutcome.VALIDATION_OK_SO_FAR.equals(lastResult.getOutcome())) {
				if (!check.isRequired())  {
					outcome = EnrollmentOutcome.PREREQUISITES_NOT_FULFILL;
				}
			}

			if (check.isRequired() || stopAfterFirst) {
				if (!lastResult.isSatisfied()) {
					if (check.isRequired()) {
						//a required child that is not satisfied fails the whole group
						result.setSatisfied(false);
						outcome = EnrollmentOutcome.PREREQUISITES_NOT_FULFILL;
					}
				}
			}

			if (stopAfterFirst) {
				break;
			}
		}

		result.setOutcome(outcome);

		return result;
	}
	
	@Override
	public boolean isRequired () {
		return this.required;
	}
	
	@Override
	public Prerequisite getPrerequisite () {
		return null;
	}
	
	@Override
	public String getDescription () {
		return null;
	}
}
