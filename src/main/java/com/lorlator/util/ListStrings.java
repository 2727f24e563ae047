package com.lorlator.util;

import java.util.Collection;
import java.util.List;

/**
 * Lists of strings written out: as the list of an SQL IN condition, or joined by commas.
 */
public final class ListStrings {

	private ListStrings() {
	}

	public static String toInList(List<String> values) {
		return SqlUtil.toInList(values);
	}

	public static String join(Collection<String> values) {
		// No spaces and no quoting. A null element is written as null.
		return String.join(",", values);
	}
}
