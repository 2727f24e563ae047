package com.lorlator.tx.catalog.assessment;

/**
 * Who appraises a participant in an assessment role: the participant's direct appraiser (the
 * participant's owner), or the participant.
 */
public enum AppraiserType {
	/**
	 * The participant's owner appraises.
	 */
	DIRECT_APPRAISER,
	/**
	 * The participant appraises themselves.
	 */
	SELF
}
