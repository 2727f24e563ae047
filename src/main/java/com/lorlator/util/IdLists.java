package com.lorlator.util;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * Lists of ids written as text.
 */
public final class IdLists {

	private IdLists() {
	}

	/** The ids separated by commas, in the order of the collection. */
	public static String toCsv(Collection<Integer> ids) {
		// No spaces after the commas; a null id is written as null.
		return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
	}
}
