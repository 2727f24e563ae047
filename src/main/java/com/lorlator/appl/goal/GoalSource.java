package com.lorlator.appl.goal;

/**
 * How a goal progress entry came about: created by hand, or tracked automatically.
 */
public enum GoalSource {
	/**
	 * Only names identify each source; no separate stored code is defined.
	 */
	CREATED,
	AUTO_TRACK
}
