package com.lorlator.view.catalog;

/**
 * A catalog as listed to the user: its id and title, optionally the entity it belongs to and its
 * description, and whether it is shown enabled.
 */
public class CatalogItem {
	public final String id;
	public final String title;
	public final String entity;
	public final String description;
	/**
	 * This field can only be set, and it is false until setEnabled is called.
	 */
	private boolean enabled;

	/**
	 * The shorter constructors leave entity and description null.
	 */
	public CatalogItem(String id, String title) {
		this(id, title, null, null);
	}

	public CatalogItem(String id, String title, String entity) {
		this(id, title, entity, null);
	}

	public CatalogItem(String id, String title, String entity, String description) {
		this.id = id;
		this.title = title;
		this.entity = entity;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
