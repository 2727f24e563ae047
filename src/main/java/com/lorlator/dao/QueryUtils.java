package com.lorlator.dao;

import java.util.Collection;

/**
 * Text of SQL conditions built into a query's text (where the query is kept as text, not bound).
 */
public final class QueryUtils {

	private QueryUtils() {
	}

	/** "column IN ('a','b')" of the values quoted; NULL in the list where there are none, which matches no row. */
	public static String inClause(String column, Collection<String> values) {
		StringBuilder sb = new StringBuilder(column).append(" IN (");
		// NULL keeps an empty list valid SQL and matches no row.
		if (values.isEmpty()) {
			sb.append("NULL");
		}
		String separator = "";
		for (String value : values) {
			// Single quotes are doubled, so it's becomes 'it''s'. A null value throws
			// NullPointerException.
			sb.append(separator).append('\'').append(value.replace("'", "''")).append('\'');
			separator = ",";
		}
		return sb.append(')').toString();
	}
}
