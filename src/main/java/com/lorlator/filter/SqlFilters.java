package com.lorlator.filter;

import com.lorlator.graph.SqlBuilder;

/**
 * Filters shared by the queries.
 */
public final class SqlFilters {

	/** The filter that no row passes. */
	public static final SqlFilter EMPTY = () -> new SqlBuilder(" AND 1 = 0");

	/**
	 * No instances. EMPTY's clause begins with " AND ", so it follows a WHERE condition already in
	 * the query.
	 */
	private SqlFilters() {
	}
}
