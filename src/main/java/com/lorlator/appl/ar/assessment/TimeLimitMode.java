package com.lorlator.appl.ar.assessment;

/**
 * Whether a question has a time limit of its own: none, not applicable (the exam's limit holds), or a limit.
 */
public enum TimeLimitMode {
	NO_TIME_LIMIT,
	/**
	 * Unlike NO_TIME_LIMIT, this defers to the exam's limit instead of removing one.
	 */
	NOT_APPLY,
	TIME_LIMIT
}
