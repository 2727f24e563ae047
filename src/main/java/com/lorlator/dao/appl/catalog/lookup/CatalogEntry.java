package com.lorlator.dao.appl.catalog.lookup;

import java.util.List;

/** A catalog entry and the courses it links, in their order. */
public class CatalogEntry {
	private final String catalogId;
	private final List<String> courseIds;

	public CatalogEntry(String catalogId, List<String> courseIds) {
		this.catalogId = catalogId;
		// The list is kept as given, not copied, so later changes made through the caller's
		// reference show here.
		this.courseIds = courseIds;
	}

	public String getCatalogId() {
		return catalogId;
	}

	public List<String> getCourseIds() {
		return courseIds;
	}
}
