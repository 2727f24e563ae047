package com.lorlator.appl.search;

/**
 * What the search modules share: the first row (counted from 0) of a page of results.
 */
public final class SearchModuleBase {

	private SearchModuleBase() {
	}

	/** The first row of the page (counted from 1) of the given number of rows. */
	public static int getStartRow(final int pageIndex, final int numRows) {
		// Page 3 of 20 rows starts at row 40. Page 0 or below is read as page 1.
		return Math.max(pageIndex - 1, 0) * numRows;
	}
}
