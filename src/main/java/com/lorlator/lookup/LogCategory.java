package com.lorlator.lookup;

/**
 * What an entry of the audit log or a lock is about.
 */
public enum LogCategory {
	/**
	 * Constants carry no data; ordinal() follows this order, so inserting one shifts the ordinals
	 * after it.
	 */
	TX,
	JOB_PROFILE,
	TRANSCRIPT,
	SUBSCRIPTION,
	APPROVAL_QUEUE_STEP
}
