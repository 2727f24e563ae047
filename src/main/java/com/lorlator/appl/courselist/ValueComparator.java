package com.lorlator.appl.courselist;

import com.lorlator.appl.course.CourseItem;

import java.util.Comparator;

/**
 * Orders the items of a course list with images by the title of their content, then by the name
 * shown for them, ignoring case.
 */
final class ValueComparator implements Comparator<CourseItem> {

	private final CourseListView view;

	ValueComparator(CourseListView view) {
		this.view = view;
	}

	@Override
	public int compare(CourseItem first, CourseItem second) {
		// Items with no content, or content without a title, sort as an empty title, ahead of
		// titled ones.
		int byTitle = String.CASE_INSENSITIVE_ORDER.compare(titleOf(first), titleOf(second));
		// A tie on the title falls back to the shown name; e.g. two untitled items still order by
		// name.
		return byTitle != 0 ? byTitle : String.CASE_INSENSITIVE_ORDER.compare(CourseNameComparator.nameOf(first),
				CourseNameComparator.nameOf(second));
	}

	private static String titleOf(CourseItem item) {
		String title = item.getContent() == null ? null : item.getContent().getTitle();
		return title == null ? "" : title;
	}
}
