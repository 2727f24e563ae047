/*
 * A Guava predicate that keeps an item exactly when the wrapped filter's isExcluded returns false.
 * getActiveItems uses it.
 */
package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;
import com.lorlator.appl.CourseItem;

class NotExcludedPredicate implements Predicate<CourseItem> {

	final AbstractItemFilter filter;

	NotExcludedPredicate(AbstractItemFilter filter) {
		this.filter = filter;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean apply(CourseItem item) {
		return !filter.isExcluded(item);
	}
}
