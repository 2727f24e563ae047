package com.lorlator.dao;

/**
 * SQL "column IN (?, ?, ...)" clauses with one placeholder a value.
 */
public final class InClause {

	private InClause() {
	}

	/**
	 * Count 2 gives "column IN (?, ?)"; count 0 gives an empty list, "column IN ()".
	 */
	public static String build(String column, int count) {
		final StringBuilder sb = new StringBuilder(column).append(" IN (");
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ", ?");
		}
		return sb.append(')').toString();
	}
}
