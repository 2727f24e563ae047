package com.lorlator.selection.model;

import com.google.common.base.Function;

/**
 * A job profile that names a competency.
 */
public class ProfileEntry {

	/** The id of an entry. */
	public static final Function<ProfileEntry, String> ID_FUNCTION = ProfileEntry::getId;

	/**
	 * Both fields are final and never checked, so an entry keeps the id and title it was built
	 * with, nulls included.
	 */
	private final String id;
	private final String title;

	public ProfileEntry(String id, String title) {
		this.id = id;
		this.title = title;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
