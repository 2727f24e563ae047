package com.lorlator.dao.appl.catalog;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Loads the catalog dates of courses by their keys, as {@link CatalogDao#indexCourses} reads them.
 */
public class CatalogDateLoader {

	private final Connection connection;

	public CatalogDateLoader(Connection connection) {
		this.connection = connection;
	}

	/** The catalog dates of the courses of those keys, by key; keys without one are left out. */
	public Map<String, Timestamp> loadDates(List<String> keys) {
		// A new CatalogDao on the same connection each call; an empty key list runs no query.
		return new CatalogDao(connection).indexCourses(keys);
	}
}
