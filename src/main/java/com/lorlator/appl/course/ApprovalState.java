package com.lorlator.appl.course;

/**
 * The outcome of processing an enrollment: done, waiting for an approval, or refused because the
 * course's prerequisites are not met.
 */
public enum ApprovalState {
	/**
	 * Three states only; none of them stands for a system error.
	 */
	SUCCESSFUL,
	PENDING_APPROVAL,
	PREREQUISITES_NOT_MET
}
