/*
 * Groups one learner's completions into a CompetencyIndex per series request id; get returns null
 * for a request with no entries added.
 */
package com.lorlator.dao.competency;

import java.util.HashMap;
import java.util.Map;

/** One learner's assigned completions, by series request id. */
public class CompetencyGroup {
	private final Map<String, CompetencyIndex> indexes = new HashMap<String, CompetencyIndex>();

	public CompetencyIndex get(String requestId) {
		return indexes.get(requestId);
	}

	public void add(CompetencyEntry entry) {
		// The first entry of a request creates its index, and later entries append in order.
		indexes.computeIfAbsent(entry.getRequestId(), id -> new CompetencyIndex()).add(entry);
	}
}
