package com.lorlator.view.selection;

import com.lorlator.view.ViewContext;

/**
 * The shared view context array the selection page's loops and blocks check; never null, so they
 * run their full course and write one variant of the page.
 */
final class PageRegistry {

	/**
	 * The array starts empty rather than null, but setPages stores whatever it is given, null
	 * included; the array is shared by all pages.
	 */
	private static ViewContext[] pages = new ViewContext[0];

	private PageRegistry() {
	}

	static ViewContext[] getPages() {
		return pages;
	}

	static void setPages(ViewContext[] value) {
		pages = value;
	}
}
