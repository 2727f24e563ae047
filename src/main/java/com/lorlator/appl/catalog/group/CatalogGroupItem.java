package com.lorlator.appl.catalog.group;

/**
 * An assessment of a group, by its id (table assessment_group_items).
 */
public class CatalogGroupItem {

	/**
	 * The id is kept as given; nothing here checks it.
	 */
	private final String itemId;

	public CatalogGroupItem(String itemId) {
		this.itemId = itemId;
	}

	public String getItemId() {
		return itemId;
	}
}
