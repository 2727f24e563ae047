package com.lorlator.appl.course;

import com.google.common.base.Function;

/** The course entry of a course cache's item. */
class EntryList implements Function<CourseItem3, Course2> {

	EntryList(final CourseTranscriptCache cache) {
	}

	@Override
	public Course2 apply(final CourseItem3 item) {
		// Gives the item's course entry; the item itself, and its enabled flag, are dropped.
		return CourseItem3.entryOf(item);
	}
}
