package com.lorlator.appl.catalog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The catalog items read so far, by name, kept for the application until cleared.
 */
public class CatalogCache {

	public static final CatalogCache SHARED = new CatalogCache();

	private final Map<String, Object> items = new ConcurrentHashMap<String, Object>();

	/** Drops every item kept, so that each is read again. */
	public void clear() {
		items.clear();
	}

	/** Drops the kept section of the given id, so that it is read again. */
	public void removeSection(String sectionId) {
		items.remove("section:" + sectionId);
	}
}
