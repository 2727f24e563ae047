package com.lorlator.appl.enrollment3;

/**
 * The query a transcript match runs under.
 */
public class MatchContext {

	/** Whether records of deactivated courses are treated as inactive in this match. */
	private boolean deactivationEnforced;

	public boolean isDeactivationEnforced() {
		return deactivationEnforced;
	}
}
