package com.lorlator.dao;

import com.lorlator.util.IdLists;

import java.util.Collection;

/**
 * Pieces of SQL text built from values that are safe to write into it.
 */
public final class SqlUtils {

	private SqlUtils() {
	}

	/** "column IN (1,2,...)" with the ids written in (whole numbers); with no ids the list holds NULL, which matches no row. */
	public static String inClause(String column, Collection<Integer> ids) {
		// The ids are written into the text, not bound. A null collection throws
		// NullPointerException.
		return column + " IN (" + (ids.isEmpty() ? "NULL" : IdLists.toCsv(ids)) + ")";
	}
}
