package com.lorlator.dao.competency;

/**
 * The search terms a list of competencies is filtered by; an empty filter binds none.
 */
public class SearchFilter {

	/**
	 * Set by the caller and not derived from the terms, so it can be true while the terms still
	 * hold text.
	 */
	private final boolean empty;
	final String primaryTerm;
	final String secondaryTerm;

	public SearchFilter(boolean empty, String primaryTerm, String secondaryTerm) {
		this.empty = empty;
		this.primaryTerm = primaryTerm;
		this.secondaryTerm = secondaryTerm;
	}

	public boolean isEmpty() {
		return empty;
	}

	public String getPrimaryTerm() {
		return primaryTerm;
	}

	public String getSecondaryTerm() {
		return secondaryTerm;
	}
}
