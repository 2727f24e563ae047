package com.lorlator.schedule;

/**
 * How a run of a task ended, as its log tells.
 */
public enum JobResult {
	/** Nothing has been logged that tells yet. */
	UNKNOWN,
	/** The run ended without errors. */
	SUCCESS,
	/** The run logged an error. */
	FAILURE,
	/** The run logged exceptions but no error. */
	EXCEPTIONS
}
