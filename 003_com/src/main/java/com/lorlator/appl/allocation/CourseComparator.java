package com.lorlator.appl.allocation;

import com.lorlator.appl.course.Course2;
import com.lorlator.util.Validate;

import java.sql.Timestamp;
import java.util.Comparator;

/*
 * Comparator to sort Course objects by course name or sort name or start time.
 *
 */
final class CourseComparator implements Comparator<Course2> {

	/**
	 * The flag is chosen once per comparator; the two orders are never mixed in one sort.
	 */
	final boolean byName;

	/*
	 * Create comparator.
	 *
	 * @param byName True for sort by name, false for sort by time,
	 */
	CourseComparator(boolean byName) {
		this.byName = byName;
	}

	/*
	 * Comparator for sorting a list of Course objects.
	 */
	@Override
	public final int compare(Course2 leftCourse, Course2 rightCourse) {

		// Sorting by course name.
		if (byName) {
			String leftName = leftCourse.name;
			String rightName = rightCourse.name;
			// Names decide whenever either is blank or they differ; sort names are only compared
			// for equal, non-blank names.
			if (Validate.isBlank(leftName) || Validate.isBlank(rightName) || !(leftName.equals(rightName))) {
				// Blank values sort after non-blank ones, and two blanks are equal.
				if (Validate.isBlank(leftName))
					return (Validate.isBlank(rightName)) ? 0 : 1;
				else
					return (Validate.isBlank(rightName)) ? -1 : (leftName.compareToIgnoreCase(rightName));
			}
			String leftSortName = leftCourse.sortName;
			String rightSortName = rightCourse.sortName;
			if (Validate.isBlank(leftSortName))
				return (Validate.isBlank(rightSortName)) ? 0 : 1;
			else
				return (Validate.isBlank(rightSortName)) ? -1
						: (leftSortName.compareToIgnoreCase(rightSortName));
		}

		// Sorting by start time, latest first.
		Timestamp leftStart = leftCourse.getStartTime();
		Timestamp rightStart = rightCourse.getStartTime();
		if (leftStart == null)
			return (rightStart == null) ? 0 : 1;
		else
			return (rightStart == null) ? -1 : -(leftStart.compareTo(rightStart));
	}

}
