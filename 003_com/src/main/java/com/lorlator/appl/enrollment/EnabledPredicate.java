/*
 * Guava predicate that keeps course sections whose enabled flag is set.
 */
package com.lorlator.appl.enrollment;

import com.google.common.base.Predicate;

final class EnabledPredicate implements Predicate<CourseSection> {
	public boolean apply(CourseSection section) {
		return section.enabled;
	}
}
