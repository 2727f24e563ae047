package com.lorlator.core.enrollment;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** A learner's standing in a series request: the sections still counting, how many are done and required, the latest completion, the expired sections. */
public class CourseSummary {
	public final String userId;
	/**
	 * Filled by callers. ValueResolver joins its keys into the list of completing section ids.
	 */
	public final Map<String, SectionRequest> sections = new HashMap<String, SectionRequest>();
	public int matchedCount;
	public int requiredCount;
	/**
	 * Null until set, and written to series_completions exactly as it stands.
	 */
	public Timestamp latestDate;
	public final Set<String> expiredSections = new HashSet<String>();

	public CourseSummary(String userId) {
		this.userId = userId;
	}
}
