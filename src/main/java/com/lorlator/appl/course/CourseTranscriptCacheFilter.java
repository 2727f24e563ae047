package com.lorlator.appl.course;

import com.google.common.base.Predicate;

/** Keeps the entries of a course cache the learner sees: enabled ones that are not hidden. */
class CourseTranscriptCacheFilter implements Predicate<CourseItem3> {

	CourseTranscriptCacheFilter(final CourseTranscriptCache cache) {
	}

	@Override
	public boolean apply(final CourseItem3 item) {
		// Disabled items are dropped first, so the entry's access level is read only for enabled
		// ones.
		return item.isEnabled() && !CourseItem3.entryOf(item).isHidden();
	}
}
