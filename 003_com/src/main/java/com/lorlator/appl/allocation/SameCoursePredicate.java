package com.lorlator.appl.allocation;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.Course2;

/*
 * Predicate to determine if a Course's code matches the lookup key of a target Course.
 *
 */
final class SameCoursePredicate implements Predicate<Course2> {

	final Course2 course;

	/*
	 * Predicate method to filter courses.
	 */
	@Override
	public final boolean apply(Course2 item) {
		// Compares the item's code with the target's lookup key, so an item with a null code
		// throws.
		return item.getCode().equals(course.getLookupKey());
	}

	/*
	 * Create predicate for the target.
	 */
	SameCoursePredicate(Course2 course) {
		this.course = course;
	}

}
