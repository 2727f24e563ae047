package com.lorlator.core.maintenance;

import java.util.Map;

/**
 * A competency whose grants are checked again: its id and the courses that grant it, each with
 * the proficiency it grants (table competency_sources).
 */
public class AccountRecord {

	/** The id of the competency. */
	public final String key;

	/** The proficiency each granting course grants, by course id. */
	public final Map<String, String> entries;

	public AccountRecord(String key, Map<String, String> entries) {
		this.key = key;
		// The map is held as given, not copied, so later changes to it show here.
		this.entries = entries;
	}
}
