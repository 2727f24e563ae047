package com.lorlator.dao.competency;

import com.lorlator.selection.GrantEntry;

import java.util.HashMap;
import java.util.Map;

/**
 * The competencies a user holds: the user's grants not revoked, by competency id.
 */
public class CourseLookup {

	private final Map<String, GrantEntry> grants = new HashMap<>();

	void add(GrantEntry grant) {
		// A later grant of the same competency replaces an earlier one. Since grants are loaded in
		// grant-date order, the latest one remains.
		grants.put(grant.getKey(), grant);
	}

	/** The user's grant of the competency, or null. */
	public GrantEntry get(String competencyId) {
		return grants.get(competencyId);
	}
}
