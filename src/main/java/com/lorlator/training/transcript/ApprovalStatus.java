package com.lorlator.training.transcript;

/**
 * Where an external training record stands in its approval; the ordinal is the value stored and posted.
 */
public enum ApprovalStatus {
	OPEN_FOR_EDITING,
	PENDING_APPROVAL,
	APPROVED;

	/** The status of a record just entered: still open for editing. */
	public static ApprovalStatus getDefault() {
		return OPEN_FOR_EDITING;
	}
}
