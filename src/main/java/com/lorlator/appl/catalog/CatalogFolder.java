package com.lorlator.appl.catalog;

import com.lorlator.appl.user.User;

/**
 * A folder of the catalog tree: its id, its name, the key its items are filtered by, and how many
 * items it holds.
 */
public class CatalogFolder {

	private final String id;
	private final String name;
	private final String filterKey;
	private final int count;

	/**
	 * Values are stored as given, with no check on count.
	 */
	public CatalogFolder(final String id, final String name, final String filterKey, final int count) {
		this.id = id;
		this.name = name;
		this.filterKey = filterKey;
		this.count = count;
	}

	public String getId() {
		return id;
	}

	/** The name of the folder as the user sees it (the same for every user); "" for none. */
	public String getName(final User user) {
		// The user is not consulted; a null name becomes "" so callers need no null check.
		return name == null ? "" : name;
	}

	public String getFilterKey() {
		return filterKey;
	}

	/** How many items the folder holds. */
	public int getCount() {
		return count;
	}
}
