package com.lorlator.appl.ab.progress;

/**
 * Where a learner stands against the target of a program: on target, behind it, completed, or
 * completed through a substitute course.
 */
public enum SessionMatcher {
	/**
	 * The declared order fixes ordinal() and compareTo(), so reordering changes both.
	 */
	ON_TARGET,
	BEHIND,
	COMPLETED,
	COMPLETED_BY_SUBSTITUTE
}
