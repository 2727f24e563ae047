package com.lorlator.appl.catalog;

/**
 * The catalog entry of a course as the catalog viewer shows it beside the course's sessions: the
 * course's id, code, title and description.
 */
public class CatalogItem {

	private final String id;
	private final String code;
	private final String title;
	private final String description;

	/** The folder of the catalog tree the item stands for, where the tree shows it; null otherwise. */
	public CatalogFolder node;

	/** The items under it in the catalog tree; null for none. */
	public java.util.Collection<CatalogItem> children;

	/**
	 * node and children start null and are set from outside through their public fields.
	 */
	public CatalogItem(String id, String code, String title, String description) {
		this.id = id;
		this.code = code;
		this.title = title;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
