package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.Prerequisite;

/**
 * One check of a course's prerequisites, or a group of them, evaluated for one learner.
 */
public abstract class PrerequisiteCheck {

	/**
	 * The result of this check; for a group, its members' results are the children.
	 */
	public abstract ValidationResult evaluate();

	/** Whether the check must be met for the enrollment to go on. */
	public abstract boolean isRequired();

	public abstract String getDescription();

	/** The prerequisite checked; null for a group of checks. */
	public abstract Prerequisite getPrerequisite();
}
