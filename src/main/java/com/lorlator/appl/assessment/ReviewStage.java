package com.lorlator.appl.assessment;

/**
 * The stage of a participant's review: choosing reviewers, or under way.
 */
public enum ReviewStage {
	/**
	 * The stage before IN_PROCESS, while the participant still chooses reviewers.
	 */
	SELECT_REVIEWER,
	IN_PROCESS
}
