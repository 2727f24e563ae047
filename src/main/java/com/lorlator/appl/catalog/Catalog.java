package com.lorlator.appl.catalog;

import java.util.Locale;

/**
 * A course catalog: its id, parent, name, title and description, with its rank and number of items
 * for listings.
 */
public class Catalog {

	private String id;
	private String parentId;
	private String name;
	private String title;
	private String description;
	private int rank;
	private int count;

	public Catalog(final String id) {
		this.id = id;
		this.name = id;
	}

	public Catalog(final String id, final String name) {
		this.id = id;
		this.name = name;
	}

	/** The name shown for a catalog: its title where set, else its name. */
	public static String getDisplayName(final Catalog catalog, final Locale locale) {
		return catalog.title != null && !catalog.title.isEmpty() ? catalog.title : catalog.name;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public int getRank() {
		return rank;
	}

	public int getCount() {
		return count;
	}
}
