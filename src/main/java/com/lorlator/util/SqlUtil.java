package com.lorlator.util;

import java.util.List;

/**
 * Pieces of SQL written from values.
 */
public final class SqlUtil {

	private SqlUtil() {
	}

	/** The values as the list of an IN condition: each quoted, its quotes doubled; (NULL) for none. */
	public static String toInList(List<String> values) {
		if (values == null || values.isEmpty()) {
			// "(NULL)" keeps an IN condition valid and matches no row, since comparing with NULL
			// is never true.
			return "(NULL)";
		}
		StringBuilder list = new StringBuilder("(");
		for (String value : values) {
			// A length above 1 means something follows the opening parenthesis.
			if (list.length() > 1) {
				list.append(',');
			}
			// ["a", "b'c"] gives ('a','b''c').
			list.append('\'').append(value.replace("\\", "\\\\").replace("'", "''")).append('\'');
		}
		return list.append(')').toString();
	}
}
