package com.lorlator.scoring.model.status;

/**
 * Whether an answer was graded right: passed, failed, or unknown (no correct answer to check it against).
 */
public enum SuccessStatus {
	PASSED,
	FAILED,
	UNKNOWN
;

	/** Whether the status is known: passed or failed. */
	public boolean isKnown() {
		// UNKNOWN is the only unknown status, so any constant added later counts as known.
		return this != UNKNOWN;
	}
}
