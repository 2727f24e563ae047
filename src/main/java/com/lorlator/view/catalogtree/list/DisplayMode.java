package com.lorlator.view.catalogtree.list;

/**
 * How a list of chosen items is shown: read only, or with a link to remove each item.
 */
public enum DisplayMode {
	READ_ONLY,
	/**
	 * Only this mode adds the remove link to each entry in render.
	 */
	WITH_DELETE
}
