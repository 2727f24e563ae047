package com.lorlator.view.catalog;

import com.google.common.base.Function;
import com.lorlator.appl.course.CourseStatus;

import java.util.Locale;

/**
 * The display name of a course status in the given locale.
 */
final class LocalizedCourseName implements Function<CourseStatus, String> {

	private final Locale locale;

	LocalizedCourseName(final Locale locale) {
		this.locale = locale;
	}

	@Override
	public String apply(final CourseStatus status) {
		// The status is mapped to its display label, which is then localized to this view's
		// locale.
		return CourseStatus.TO_DISPLAY_LABEL.apply(status).localize(locale);
	}
}
