package com.lorlator.appl.query.filter;

/**
 * The filter of a listing page, written as SQL: its conditions and its ORDER BY list (by up to
 * four sort columns), to which the direction is appended.
 */
public interface Filter {

	/**
	 * The sort columns are in priority order, as in an SQL ORDER BY list.
	 */
	String toSql(boolean exportAll, boolean ascending, String sortColumn1, String sortColumn2, String sortColumn3, String sortColumn4);
}
