package com.lorlator.appl.assessment2;

/**
 * Who reviews in an assessment: the reviewee, the primary reviewer and the other groups of
 * reviewers. The code names the role in form fields.
 */
public enum ReviewerRole {
	REVIEWEE("S"),
	PRIMARY("P"),
	ADDITIONAL_MANAGERS("M"),
	PEERS("E"),
	SUBORDINATES("B");

	/**
	 * A constant added to the enum must also go here, or orderedValues leaves it out and
	 * comparators give it index -1.
	 */
	private static final ReviewerRole[] ORDERED = { REVIEWEE, PRIMARY, ADDITIONAL_MANAGERS, PEERS, SUBORDINATES };

	private final String code;

	ReviewerRole(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	/**
	 * The roles in the order a review's settings show them: the reviewee first, then the
	 * primary reviewer, then the other groups.
	 */
	public static ReviewerRole[] orderedValues() {
		// Cloned so callers can't reorder the shared array.
		return ORDERED.clone();
	}
}
