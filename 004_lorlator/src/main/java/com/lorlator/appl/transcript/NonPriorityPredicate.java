package com.lorlator.appl.transcript;

import com.google.common.base.Predicate;
import com.lorlator.appl.course.CourseStatus;

/**
 * Keeps rows whose first detail does not have a substitute status, or that are forced.
 */
class NonPriorityPredicate implements Predicate<DisplayRow> {
	final TranscriptSelector selector;

	NonPriorityPredicate(TranscriptSelector selector) {
		this.selector = selector;
	}

	@Override
	public boolean apply(DisplayRow row) {
		return !CourseStatus.getSubstitutes().contains(row.getDetails().get(0).getCourseStatus()) || row.isForced();
	}
}
