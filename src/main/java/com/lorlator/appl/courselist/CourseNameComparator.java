package com.lorlator.appl.courselist;

import com.lorlator.appl.course.CourseItem;

import java.util.Comparator;

/**
 * Orders the items of a course list by the name shown for them, ignoring case.
 */
final class CourseNameComparator implements Comparator<CourseItem> {

	private final CourseListView view;

	CourseNameComparator(CourseListView view) {
		this.view = view;
	}

	@Override
	public int compare(CourseItem first, CourseItem second) {
		return String.CASE_INSENSITIVE_ORDER.compare(nameOf(first), nameOf(second));
	}

	/**
	 * Shared with ValueComparator: the display name wins over the name, and a null name sorts as
	 * "", ahead of every other name.
	 */
	static String nameOf(CourseItem item) {
		if (item.displayName != null) {
			return item.displayName;
		}
		return item.name == null ? "" : item.name;
	}
}
