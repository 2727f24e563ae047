package com.lorlator.aicc.importer;

import com.google.common.base.Function;

import java.util.List;

/**
 * An item of an AICC course structure, read from one record of the course files: its system id
 * (the System_ID column, which the records of every file of a course share).
 */
final class Item2 {

	final String id;

	private Item2(final String id) {
		this.id = id;
	}

	/** The item of a record, given as a lookup from a column name to the values of the column. */
	static Item2 fromFields(final Function<String, List<String>> data) {
		// Only the lower-case name "system_id" is asked for.
		final List<String> ids = data.apply("system_id");
		// A missing or empty column gives the empty id. Otherwise only the first value counts,
		// trimmed.
		return new Item2(ids == null || ids.isEmpty() ? "" : ids.get(0).trim());
	}
}
