/*
 * Guava predicate used to filter course entries, accepting one only when its wrapped course
 * reports itself active.
 */
package com.lorlator.appl.ab.progress;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseEntry;

class ActiveCoursePredicate implements Predicate<CourseEntry> {
    final ReportStrings outer;
	ActiveCoursePredicate(final ReportStrings outer) {
		this.outer = outer;
	}
	
	@Override
	public boolean apply(CourseEntry input) {
		return input.getCourse().isActive();
	}
}
