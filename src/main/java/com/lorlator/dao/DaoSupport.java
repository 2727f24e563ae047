package com.lorlator.dao;

import java.util.Collection;

/**
 * SQL pieces for ids checked to be valid ids beforehand.
 */
public final class DaoSupport {

	private DaoSupport() {
	}

	/** " column IN ('id', ...)" with the ids quoted; with none, a list that matches no row. */
	public static String buildInClause(String column, Collection<String> ids) {
		StringBuilder sb = new StringBuilder(" ").append(column).append(" IN (");
		// NULL keeps an empty list valid SQL, and since nothing equals NULL, no row matches.
		if (ids.isEmpty()) {
			sb.append("NULL");
		}
		boolean first = true;
		for (String id : ids) {
			// Single quotes are doubled, so it's becomes 'it''s'.
			sb.append(first ? "'" : ", '").append(id.replace("'", "''")).append('\'');
			first = false;
		}
		return sb.append(')').toString();
	}
}
