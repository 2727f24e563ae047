package com.lorlator.appl.progress;

import com.google.common.collect.Ordering;

/**
 * Where a learner stands against the target of a learning plan.
 */
public enum Outcome {
	COMPLETED,
	COMPLETED_BY_SUBSTITUTE,
	ON_TARGET,
	BEHIND;

	/** The order outcomes are sorted in, best first. */
	public static final Ordering<Outcome> BEST_TO_WORST = Ordering.explicit(COMPLETED, COMPLETED_BY_SUBSTITUTE, ON_TARGET, BEHIND);
}
