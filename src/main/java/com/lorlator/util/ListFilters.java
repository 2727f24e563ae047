package com.lorlator.util;

import com.google.common.base.Predicate;

import java.util.List;

/**
 * Filters lists; a missing test keeps every item.
 */
public final class ListFilters {

	private ListFilters() {
	}

	public static <T> List<T> filter(List<T> items, Predicate<? super T> test) {
		// A null test returns the same list, not a copy.
		return test == null ? items : FilterUtil.filter(items, test);
	}
}
