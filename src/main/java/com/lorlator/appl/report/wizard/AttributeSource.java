package com.lorlator.appl.report.wizard;

import com.lorlator.appl.catalog.dynamicattributes.AttributeScope;

/**
 * Where a wizard column takes dynamic attributes from: the kind of object whose attributes it
 * offers (null for a plain column) and whether they are narrowed to those the running user sees.
 */
public class AttributeSource {

	/**
	 * Null marks a plain column with no dynamic attributes.
	 */
	private final AttributeScope category;
	/**
	 * When set, only the attributes the running user sees are offered.
	 */
	private final boolean userFiltered;

	public AttributeSource(AttributeScope category, boolean userFiltered) {
		this.category = category;
		this.userFiltered = userFiltered;
	}

	public AttributeScope getCategory() {
		return category;
	}

	public boolean isUserFiltered() {
		return userFiltered;
	}
}
