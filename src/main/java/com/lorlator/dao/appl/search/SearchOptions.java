package com.lorlator.dao.appl.search;

/**
 * How a search's criteria match: whether a text criterion matches anywhere in the value (else the whole value).
 */
public class SearchOptions {

	/**
	 * When false, a text criterion must equal the whole value.
	 */
	private final boolean partialMatch;

	public SearchOptions(boolean partialMatch) {
		this.partialMatch = partialMatch;
	}

	public boolean isPartialMatch() {
		return partialMatch;
	}
}
