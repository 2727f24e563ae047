package com.lorlator.lookup;

/**
 * What was done, as the audit log records it.
 */
public enum Operation {
	/** A transaction was started. */
	LAUNCH_OPERATION,
	/** Records were deleted. */
	DELETE,
	/** Records were changed. */
	UPDATE
}
