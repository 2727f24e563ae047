package com.lorlator.training.transcript;

/**
 * Where an external training record stands in its approval; the ordinal is the value stored and posted.
 */
public enum ApprovalStatus {
	/**
	 * The ordinals are stored and posted, so new constants go at the end and none may be
	 * reordered.
	 */
	OPEN_FOR_EDITING,
	PENDING_APPROVAL,
	APPROVED,
	/** Completed: the record's training is done (after the stored values above, so their ordinals stay). */
	COMPLETED;

	/** The guard value the record pages read (TranscriptPage): unset unless given. */
	private static String[] allCodes;

	public static String[] getAllCodes() {
		return allCodes;
	}

	/** The status of a record just entered: still open for editing. */
	public static ApprovalStatus getDefault() {
		// ApprovalSelects also uses this where no status is selected.
		return OPEN_FOR_EDITING;
	}
}
