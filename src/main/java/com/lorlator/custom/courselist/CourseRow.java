package com.lorlator.custom.courselist;

/**
 * The rows of the course list: the marker the list's rows carry while a lookup tags the view.
 */
final class CourseRow {

	/**
	 * Volatile, so a value set by one thread is seen by the others.
	 */
	private static volatile String marker;

	private CourseRow() {
	}

	static void setMarker(String value) {
		marker = value;
	}
}
