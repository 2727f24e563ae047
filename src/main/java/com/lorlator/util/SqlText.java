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
			// "o'k" becomes 'o''k'. A null value throws a NullPointerException, and an empty
			// collection gives "".
			list.append('\'').append(value.replace("'", "''")).append('\'');
		}
		return list.toString();
	}

	/** Appends the text and then count parameter markers in parentheses, (?, ?, ?). */
	public static void appendPlaceholders(StringBuilder sql, String text, int count) {
		// Text "id IN " with count 2 gives "id IN (?, ?)", while count 0 gives "()".
		sql.append(text).append('(');
		for (int i = 0; i < count; i++) {
			sql.append(i > 0 ? ", ?" : "?");
		}
		sql.append(')');
	}
}
