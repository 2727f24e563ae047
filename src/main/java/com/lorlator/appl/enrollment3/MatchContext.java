package com.lorlator.appl.enrollment3;

import java.sql.Timestamp;

/**
 * The query a transcript match runs under.
 */
public class MatchContext {

	/** Whether records of deactivated courses are treated as inactive in this match. */
	private boolean deactivationEnforced;

	public boolean isDeactivationEnforced() {
		return deactivationEnforced;
	}

	/** Start of the match period. */
	private Timestamp startDate;

	/** End of the match period. */
	private Timestamp endDate;

	public Timestamp getStartDate() {
		return startDate;
	}

	public Timestamp getEndDate() {
		return endDate;
	}
}
