package com.lorlator.selection.model;

/**
 * A job profile catalog: its id and title.
 */
public class CatalogEntry {

	private final String id;
	private final String title;

	/**
	 * The id and the title are fixed at construction.
	 */
	public CatalogEntry(String id, String title) {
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
