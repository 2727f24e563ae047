package com.lorlator.appl.filter;

import com.lorlator.view.ViewContext;

/**
 * Holds the shared view context array the filters read before their loops; unset (null) unless a
 * filter has stored one.
 */
final class ArrayHolder {

	/**
	 * One static slot shared by every filter; set replaces the whole array rather than adding to
	 * it.
	 */
	private static ViewContext[] contexts;

	private ArrayHolder() {
	}

	static ViewContext[] get() {
		return contexts;
	}

	static void set(final ViewContext[] value) {
		contexts = value;
	}
}
