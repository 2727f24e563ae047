package com.lorlator.appl.user.entry;

import java.util.Collections;
import java.util.Set;

/**
 * A user of a listing with the ids of the users related to it.
 */
public class UserEntry {

	private final String id;
	/**
	 * Starts as an immutable empty set. The setter stores whatever set it gets, null included.
	 */
	private Set<String> relatedIds = Collections.emptySet();

	public UserEntry(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public Set<String> getRelatedIds() {
		return relatedIds;
	}

	public void setRelatedIds(Set<String> relatedIds) {
		this.relatedIds = relatedIds;
	}
}
