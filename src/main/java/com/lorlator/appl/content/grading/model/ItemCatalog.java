package com.lorlator.appl.content.grading.model;

import java.util.List;

/**
 * The items a question offers, in their order.
 */
public final class ItemCatalog {

	private final List<CourseItem> items;

	public ItemCatalog(final List<CourseItem> items) {
		// The list is kept, not copied, so later changes to it show here.
		this.items = items;
	}

	public List<CourseItem> getItems() {
		return items;
	}
}
