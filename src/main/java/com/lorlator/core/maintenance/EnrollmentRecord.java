package com.lorlator.core.maintenance;

import java.util.Map;

/**
 * A competency and what grants it (table competency_sources): the courses whose completion grants
 * it, each with the proficiency it grants.
 */
public class EnrollmentRecord {

	/** The id of the competency. */
	public final String recordId;

	/** The proficiency each granting course grants, by course id. */
	public final Map<String, String> entries;

	public EnrollmentRecord(String recordId, Map<String, String> entries) {
		this.recordId = recordId;
		// Held as given, not copied. loadRecords fills this map after construction.
		this.entries = entries;
	}
}
