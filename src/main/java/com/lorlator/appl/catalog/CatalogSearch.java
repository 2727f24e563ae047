package com.lorlator.appl.catalog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The search of a catalog for a course's page: running it marks the catalog as the one selected, for
 * the given user's menu bar, or with an empty user for the area's own navigation.
 */
public final class CatalogSearch {

	/** The catalog selected last, by user ("" for the area's navigation). */
	private static final Map<String, String> SELECTED = new ConcurrentHashMap<String, String>();

	private final String catalogId;
	private final String userId;

	private CatalogSearch(final String catalogId, final String userId) {
		this.catalogId = catalogId;
		this.userId = userId;
	}

	/** The search of the given catalog for the given user; "" for the area's navigation. */
	public static CatalogSearch forCourse(final String catalogId, final String userId) {
		return new CatalogSearch(catalogId, userId);
	}

	/** Marks the catalog selected. */
	public void run() {
		// A null user falls on the "" key, the same as the area's navigation.
		final String key = userId == null ? "" : userId;
		if (catalogId == null) {
			// A null catalog clears the selection, since ConcurrentHashMap refuses null values.
			SELECTED.remove(key);
		} else {
			SELECTED.put(key, catalogId);
		}
	}

	/** The catalog selected for the given user ("" for the area's navigation), null for none. */
	public static String selected(final String userId) {
		return SELECTED.get(userId == null ? "" : userId);
	}
}
