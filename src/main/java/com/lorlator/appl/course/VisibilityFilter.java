package com.lorlator.appl.course;

import com.google.common.base.Predicate;

import java.sql.Connection;

/**
 * Keeps the items of a course tree a list shows: when only visible ones are asked for, those not
 * hidden; for a student, the enabled ones; session entries only when session details are shown.
 */
class VisibilityFilter implements Predicate<Course> {

	private final boolean isStudent;
	private final boolean isVisible;
	private final boolean showSectionDetails;

	VisibilityFilter(final CourseItemTree tree, final boolean isStudent, final boolean isVisible,
			final boolean showSectionDetails, final Connection connection) {
		this.isStudent = isStudent;
		this.isVisible = isVisible;
		this.showSectionDetails = showSectionDetails;
	}

	@Override
	public boolean apply(final Course item) {
		// Each check can only reject; an item that passes all three is kept.
		if (isVisible && item.isHidden()) {
			return false;
		}
		if (isStudent && !item.isEnabled()) {
			return false;
		}
		// Section entries are dropped unless section details are shown; every other kind passes
		// this check.
		return showSectionDetails || item.getKind() != com.lorlator.appl.allocation.Module.SECTION;
	}
}
