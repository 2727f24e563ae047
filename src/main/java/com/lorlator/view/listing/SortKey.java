package com.lorlator.view.listing;

/**
 * The orders a list of news articles can be sorted in, each by its column of the article table.
 */
public enum SortKey {
	/**
	 * The name must match the article table's column exactly.
	 */
	DATE_POSTED("date_entered");

	private final String column;

	SortKey(String column) {
		this.column = column;
	}

	/** The column the list is ordered by. */
	public String column() {
		return column;
	}
}
