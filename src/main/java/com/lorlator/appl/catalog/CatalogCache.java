package com.lorlator.appl.catalog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The catalog items read so far, by name, kept for the application until cleared.
 */
public class CatalogCache {

	/**
	 * One instance for the whole application; items stay until removed or cleared.
	 */
	public static final CatalogCache SHARED = new CatalogCache();

	private final Map<String, Object> items = new ConcurrentHashMap<String, Object>();

	/** Drops every item kept, so that each is read again. */
	public void clear() {
		items.clear();
	}

	/** The policy section of the given id, read the first time it is asked for and kept. */
	public com.lorlator.appl.catalog.policy.Section getSection(java.sql.Connection connection, String sectionId) {
		// The "section:" prefix keeps sections apart from other names in the same map;
		// removeSection must build the same key.
		String key = "section:" + sectionId;
		Object section = items.get(key);
		// Reading and storing are separate steps, so simultaneous first calls may each load the
		// section; the last one stored is kept.
		if (section == null) {
			com.lorlator.appl.catalog.policy.Section loaded = new com.lorlator.appl.catalog.policy.Section(
					com.lorlator.core.ContextManager.current(), sectionId, null);
			loaded.load(connection);
			items.put(key, loaded);
			section = loaded;
		}
		return (com.lorlator.appl.catalog.policy.Section) section;
	}

	/** Drops the item kept under the given name, so that it is read again. */
	public void remove(String name) {
		items.remove(name);
	}

	/** Drops the kept section of the given id, so that it is read again. */
	public void removeSection(String sectionId) {
		items.remove("section:" + sectionId);
	}
}
