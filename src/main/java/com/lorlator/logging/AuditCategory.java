package com.lorlator.logging;

/**
 * The kinds of object an audit entry is written about.
 */
public enum AuditCategory {
	/**
	 * The constant names are what toString and valueOf use, so renaming one changes that text.
	 */
	TX,
	COMPETENCY,
	JOB_PROFILE,
	APPROVAL_QUEUE_STEP
}
