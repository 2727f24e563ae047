package com.lorlator.appl.manager;

/**
 * Where a user stands with a competency: complete, complete but at risk of running out, or not
 * complete.
 */
public enum CompetencyStatus {
	COMPLETED,
	COMPLETION_AT_RISK,
	NOT_COMPLETE
}
