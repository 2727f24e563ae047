package com.lorlator.appl.prerequisite;

import com.lorlator.appl.course.Prerequisite;

/**
 * One requirement of an enrollment's prerequisites: a single prerequisite, or a group of
 * requirements that all (or any) must be met. Whether it is required, and its label.
 */
public abstract class Requirement {

	/** The prerequisite this requirement checks; null for a group. */
	public abstract Prerequisite getPrerequisite();

	/** The label shown for this requirement; null for a group. */
	public abstract String getLabel();

	/** Whether the requirement must be met (not only recommended). */
	public abstract boolean isRequired();

	/** Checks the requirement and tells whether it is met. */
	public abstract RequirementResult evaluate();
}
