package com.lorlator.util;

import java.util.Collection;

/**
 * Texts put into SQL statements.
 */
public final class SqlText {

	private SqlText() {
	}

	/** The values as a list of SQL string literals, 'a', 'b' (a quote in a value doubled). */
	public static String toQuotedList(Collection<String> values) {
		StringBuilder list = new StringBuilder();
		for (String value : values) {
			if (list.length() > 0) {
				list.append(", ");
			}
			list.append('\'').append(value.replace("'", "''")).append('\'');
		}
		return list.toString();
	}
}
