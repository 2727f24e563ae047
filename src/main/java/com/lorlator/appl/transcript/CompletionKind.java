package com.lorlator.appl.transcript;

/**
 * How a transcript entry comes to be completed: by the learner's own attempt, or marked complete for them.
 */
public enum CompletionKind {
	/**
	 * Completed by the learner's own attempt.
	 */
	ATTEMPT,
	/**
	 * Marked complete for the learner rather than earned by an attempt.
	 */
	MARKED
}
