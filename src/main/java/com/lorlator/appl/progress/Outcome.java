package com.lorlator.appl.progress;

/**
 * Where a learner stands against the target of a learning plan.
 */
public enum Outcome {
	COMPLETED,
	COMPLETED_BY_SUBSTITUTE,
	ON_TARGET,
	BEHIND,
	/** Not an outcome of its own: the order outcomes are sorted in, best first. */
	BEST_TO_WORST
}
