/*
 * A Guava predicate that keeps entries whose activity id equals the filter's. A null entry or a
 * null filter id keeps nothing.
 */
package com.lorlator.appl.course;

import com.google.common.base.Predicate;

/** Keeps the entries of the given activity. */
class ActivityFilter implements Predicate<Course2> {

	private final String activityId;

	ActivityFilter(final String activityId) {
		this.activityId = activityId;
	}

	@Override
	public boolean apply(final Course2 entry) {
		return entry != null && activityId != null && activityId.equals(entry.activityId);
	}
}
