package com.lorlator.appl.catalog.group;

/**
 * A group of assessments, known by its key (table assessment_groups).
 */
public class CatalogGroup {

	/**
	 * The key is kept as given; nothing here checks it.
	 */
	private final String key;

	public CatalogGroup(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
