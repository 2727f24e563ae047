/*
 * Orders learner progress records by the order number of their course status's completion status,
 * in ascending order, and puts records that have no course status after all the others.
 */
package com.lorlator.appl.ab.progress;

import com.lorlator.appl.course.CourseStatus;

import java.util.Comparator;

/**
 * Sort by completion status; entries without a course status come last.
 */
class CompletionStatusComparator implements Comparator<LearnerProgress>
{
	final ProgressSorter outer;

	CompletionStatusComparator(ProgressSorter outer) {
		this.outer = outer;
	}

	@Override
	public int compare(LearnerProgress l1, LearnerProgress l2) {
		CourseStatus s1 = l1.getCourseStatus();
		CourseStatus s2 = l2.getCourseStatus();
		if (s1 == null && s2 == null)
			return 0;
		if (s1 == null)
			return 1;
		if (s2 == null)
			return -1;
		// This line is reached only when both statuses are non-null. For example, orders 1 and 3
		// give -1, so the first record sorts earlier.
		return Integer.valueOf(
				s1.completionStatus.getOrder()
				).compareTo(
				s2.completionStatus.getOrder());
	}

}
